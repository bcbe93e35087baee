/*
 * Stand-in for the JGG server (sign-in, billing, version check and the SDK's web pages), which this
 * project does not rebuild. A small HTTPS server on 127.0.0.1:443 for the tests and the example; its
 * keystore is made by keytool during the build (system properties standin.keystore and standin.password).
 * API under /prod and /sandbox: game/version-check, transaction/create, getTransactionStatus.
 * Pages: /login/, /confirm-purchase/ (both answer with a redirect to jggsdk: and JSON), /game-support/.
 */
package jggserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request goes through one handler. It rewrites a /prod or /sandbox prefix to /api/ and
 * dispatches on the resulting path. The server's threads share two in-memory maps: sessions keyed
 * by access token, which the login page fills for new quick-sign-up users, and transaction
 * statuses. A transaction starts as unpaid when created and changes only through
 * setTransactionStatus. start must run before any request is served and does nothing on a later
 * call. Any RuntimeException in a route, such as parsing a missing versionCode, is answered with a
 * 400 reply.
 */
public class JGGServerStandIn {
    private static HttpsServer server;
    private static volatile int minVersionCode = 0;
    /** Sessions by the access token issued with them. */
    private static final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    /** Transaction status by transactionId. */
    private static final Map<String, String> transactions = new ConcurrentHashMap<>();
    private static final AtomicInteger users = new AtomicInteger();
    private static final Gson gson = new Gson();

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("standin.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", JGGServerStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Apps whose versionCode is below this are told to update; 0 unless a test sets it. */
    public static void setMinVersionCode(int versionCode) {
        minVersionCode = versionCode;
    }

    /** Sets a transaction's status, as payment would; only a test's own call does. */
    public static void setTransactionStatus(String transactionId, String status) {
        transactions.put(transactionId, status);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String env = path.startsWith("/prod/") ? "prod" : "sandbox";
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            switch (path.replaceFirst("^/(prod|sandbox)/", "/api/")) {
                case "/api/game/version-check":
                    boolean requireUpdate = Integer.parseInt(query.get("versionCode")) < minVersionCode;
                    String updateUrl = "https://web-" + env + "-cdn.example/download/" + query.get("gameId") + ".apk";
                    send(exchange, 200, gson.toJson(Map.of("requireUpdate", requireUpdate, "updateUrl", updateUrl)));
                    break;
                case "/api/transaction/create":
                    Map<?, ?> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
                    Objects.requireNonNull(request.get("products"));
                    String newId = UUID.randomUUID().toString();
                    transactions.put(newId, "unpaid");
                    send(exchange, 200, gson.toJson(Map.of("transactionId", newId)));
                    break;
                case "/api/getTransactionStatus":
                    String id = query.get("transactionId");
                    if (id == null || !transactions.containsKey(id)) {
                        send(exchange, 404, "unknown transaction");
                    } else {
                        send(exchange, 200, gson.toJson(Map.of("transactionId", id, "status", transactions.get(id))));
                    }
                    break;
                case "/login/":
                    Map<String, Object> session = sessions.get(String.valueOf(query.get("accessToken")));
                    if (session == null) {
                        session = newUser(query.get("gameId"));
                    }
                    redirect(exchange, "jggsdk:" + gson.toJson(session));
                    break;
                case "/confirm-purchase/":
                    if (transactions.containsKey(String.valueOf(query.get("transactionId")))) {
                        redirect(exchange, "jggsdk:" + gson.toJson(Map.of("transactionId", query.get("transactionId"))));
                    } else {
                        send(exchange, 404, "unknown transaction");
                    }
                    break;
                case "/game-support/":
                    send(exchange, 200, "<html><body>JGG customer support for game " + query.get("gameId") + "</body></html>");
                    break;
                default:
                    send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "bad request: " + e);
        }
    }

    /** A new quick-sign-up user of the game, with a new access token. */
    private static Map<String, Object> newUser(String gameId) {
        Objects.requireNonNull(gameId);
        int user = users.incrementAndGet();
        Instant now = Instant.now();
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("accessToken", UUID.randomUUID().toString());
        session.put("createdAt", now.toString());
        session.put("expireAt", now.plus(30, ChronoUnit.DAYS).toString());
        session.put("gameId", gameId);
        session.put("nickname", "guest" + user);
        session.put("userId", String.valueOf(user));
        session.put("isQuickSignUp", true);
        sessions.put((String) session.get("accessToken"), session);
        return session;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

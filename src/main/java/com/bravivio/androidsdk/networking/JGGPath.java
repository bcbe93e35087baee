/*
 * Builds the site and API URLs for the current environment, which defaults to SANDBOX. Each of
 * four domains (production web, sandbox web, production API, sandbox API) is resolved lazily on
 * first use. Its candidate list is shuffled, and a background thread probes the candidates one
 * after another, writing the first reachable one into the shared DNs slot. Meanwhile the caller
 * polls that slot for up to 5 seconds. The chosen domain is cached in a static field, so later
 * calls skip probing.
 */
package com.bravivio.androidsdk.networking;

import android.util.Log;

import com.bravivio.androidsdk.Environment;

import cz.msebera.android.httpclient.HttpHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class JGGPath {
    private static final String siteProtocol = "https";
    private static final String apiProtocol = "https";
    private static Environment env = Environment.SANDBOX;
    private static String sbWebDN = "";
    private static String sbApiDN = "";
    private static String prodWebDN = "";
    private static String prodApiDN = "";
    /**
     * Slots 0 to 3 hold production web, sandbox web, production API and sandbox API. They are
     * written by probe threads and read by polling callers.
     */
    private static final AtomicReferenceArray<String> DNs = new AtomicReferenceArray<>(4);

    public static void setEnvironment(Environment environment) {
        env=environment;
    }

    static class RunnerCheckUrl implements Runnable {
        private List<String> list;
        private String protocol;
        private int index;
        private int type;

        public RunnerCheckUrl(List<String> list, String protocol, int index,int type) {
            this.list = list;
            this.protocol = protocol;
            this.index = index;
            this.type =type;
        }

        @Override
        public void run() {
            // Starting from the first entry means the slot always gets a non-empty value, even
            // when no candidate answers.
            String dn = list.get(0);
            String path ="";
            for (String s : list) {
                // Type 0 probes the "/login" page and type 1 the "/game/version-check" endpoint.
                // Any other type probes the bare domain.
                if(type == 0){
                    // site url check
                    path="/login";
                }
                if(type == 1){
                    // api url check
                    path="/game/version-check";
                }

                // Each probe allows 1000 ms to connect and 1000 ms to read, so four dead hosts can
                // take about 8 seconds, longer than the caller's 5-second wait.
                if (checkUrl(protocol, s + path, 1000)) {
                    dn = s;
                    break;
                }
                System.out.println("555=" + s);
            }
            System.out.println("666=" + dn);
            DNs.set(index, dn);
        }
    }

    /**
     * Probes the domains in the background and waits up to 5 seconds for a reachable one;
     * falls back to the first entry of the list.
     */
    public static String getOneOkUrl(List<String> list, String protocol,int index,int type) {
        // After shuffling, the first entry is a random candidate, used when the wait runs out.
        String res = list.get(0);
        Runnable runnable = new RunnerCheckUrl(list, protocol,index,type);
        Thread thread = new Thread(runnable);
        thread.start();
        Date d = new Date();
        while (true) {
            // The slot stays null until the probe thread writes it.
            if (DNs.get(index) == null || DNs.get(index).length() == 0) {
                Date d2 = new Date();
                // Gives up after 5000 ms and returns the fallback, even if the thread later fills
                // the slot.
                if (d2.getTime() - d.getTime() > 5000) {
                    break;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                res = DNs.get(index);
                break;
            }
        }
        return res;
    }

    public static Boolean checkUrl(String protocol, String urlStr, int timeOut) {
        Boolean res = false;
        try {
            URL url = new URL(protocol + "://" + urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(true);
            con.setConnectTimeout(timeOut);
            con.setReadTimeout(timeOut);
            System.out.println("000=" + protocol + "://" + urlStr);
            try {
                con.connect();
                System.out.println("999=" + urlStr);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("444=" + urlStr);
                return res;
            }
            int code = con.getResponseCode();
            // Any status from 100 to 499 counts as reachable, so a 404 or 403 still selects the
            // host. Only a 5xx or a failed connection skips it.
            if (code >= 100 && code < 500) {
                res = true;
                System.out.println("888= " + code);
                System.out.println("888=" + urlStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("4444=" + urlStr);
            return res;
        }
        return res;
    }

    public static String getProdWebDN() {
        // Comparing by reference with the literal matches only while the field still holds its
        // initial value, so probing runs once per slot.
        if (prodWebDN == "") {
            List<String> list = new ArrayList<String>(4);
            list.add("web-prod-cdn.example");
            list.add("sdk.alpha.example");
            list.add("sdk.beta.example");
            list.add("sdk.gamma.example");
            // Shuffling varies the probe order, and so the fallback, from run to run.
            shuffle(list);
            prodWebDN = getOneOkUrl(list, siteProtocol,0,0);
        }
        return prodWebDN;
    }

    public static String getSbWebDN() {
        if (sbWebDN == "") {
            List<String> list = new ArrayList<String>(4);
            list.add("web-sandbox-cdn.example");
            list.add("sdk-sandbox.alpha.example");
            list.add("sdk-sandbox.beta.example");
            list.add("sdk-sandbox.gamma.example");
            shuffle(list);
            // Uses slot 1 with the web probe path, separate from the production slot.
            sbWebDN = getOneOkUrl(list, siteProtocol,1,0);
        }
        return sbWebDN;
    }

    public static String getProdApiDN() {
        if (prodApiDN == "") {
            List<String> list = new ArrayList<String>(4);
            list.add("api-prod-gateway.example/prod");
            list.add("api.alpha.example");
            list.add("api.beta.example");
            list.add("api.gamma.example");
            shuffle(list);
            // API domains use the version-check probe path. The first candidate carries a path
            // after its host.
            prodApiDN = getOneOkUrl(list, apiProtocol,2,1);
        }
        return prodApiDN;
    }

    public static String getSbApiDN() {
        if (sbApiDN == "") {
            List<String> list = new ArrayList<String>(4);
            list.add("api-sandbox-gateway.example/sandbox");
            list.add("api-sandbox.alpha.example");
            list.add("api-sandbox.beta.example");
            list.add("api-sandbox.gamma.example");
            shuffle(list);
            sbApiDN = getOneOkUrl(list, apiProtocol,3,1);
        }
        return sbApiDN;
    }

    public static <T> void shuffle(List<T> list) {
        int size = list.size();
        Random random = new Random();

        for (int i = 0; i < size; i++) {
            // Each position i is swapped with a random index anywhere in the list, possibly
            // itself. A size of 4 makes four swaps.
            int randomIndex = random.nextInt(size);

            T temp = list.get(i);
            list.set(i, list.get(randomIndex));
            list.set(randomIndex, temp);
        }
    }

    public static String getWebDomain() {
        switch (env) {
            case PRODUCTION:
                return getProdWebDN();
            case SANDBOX:
            // Any environment other than PRODUCTION resolves to sandbox domains.
            default:
                return getSbWebDN();
        }
    }

    public static String getApiDomain() {
        switch (env) {
            case PRODUCTION:
                return getProdApiDN();
            case SANDBOX:
            default:
                return getSbApiDN();
        }
    }

    private static String getSiteUrl(String resource) {
        String res = String.format("%s://%s/%s", siteProtocol, getWebDomain(), resource);
        Log.d("getSiteUrl", res);
        return res;
    }

    private static String getApiUrl(String resource) {
        String res = String.format("%s://%s/%s", apiProtocol, getApiDomain(), resource);
        Log.d("getApiUrl", res);
        return res;
    }

    public static String loginPage() {
        return getSiteUrl("login");
    }

    public static String purchaseConfirmPage() {
        return getSiteUrl("confirm-purchase");
    }

    public static String customerSupportPage() {
        return getSiteUrl("game-support");
    }

    public static String detectDevicePage() {
        return getSiteUrl("react-detect-device-test");
    }

    public static String getTransactionStatusApi() {
        return getApiUrl("getTransactionStatus");
    }

    public static String checkVersionApi() {
        return getApiUrl("game/version-check");
    }

    public static String createTransactionApi() {
        return getApiUrl("transaction/create");
    }

    public static HttpHost getApiHost(){

        return HttpHost.create(apiProtocol+"://"+getApiDomain().split("/")[0]);
    }

}

/*
 * Checks SDK pieces directly. A failed request must reach the error listener with its HTTP status,
 * and JGGPath must build each environment's page and API addresses. WebViewActivity must route
 * links by scheme and host, and the back key must walk the page history. Tests that touch the
 * network call JGGServerStandIn.start first and call ExampleHost.settle so the background task and
 * the main looper have run before asserting.
 */
package com.bravivio.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;

import host.ExampleHost;

import jggserver.JGGServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JGGSDKTest {

    @Test
    public void failedRequestReachesTheErrorListener() throws Exception {
        JGGServerStandIn.start();
        List<JGGError> errors = new ArrayList<>();
        // fail() in the result listener makes any success fail the test, so only the error path
        // may run.
        JGGSDK.verifyPurchase("no-such-transaction", status -> fail(), errors::add);
        // Without settling, the AsyncTask would not have run yet and errors would still be empty.
        ExampleHost.settle();
        assertEquals(1, errors.size());
        // 404 means the server answered; a local failure would have given status 0 instead.
        assertEquals(404, errors.get(0).statusCode);
    }

    @Test
    public void pathKeepsTheReachableDomainOfEachEnvironment() throws Exception {
        JGGServerStandIn.start();
        // The environment is static and shared by all tests, so finally restores PRODUCTION even
        // when an assertion fails, and the asserts after it check production addresses.
        try {
            JGGPath.setEnvironment(Environment.SANDBOX);
            assertEquals("https://web-sandbox-cdn.example/login", JGGPath.loginPage());
            assertEquals("https://api-sandbox-gateway.example/sandbox/game/version-check", JGGPath.checkVersionApi());
            // The host comes back without the path that the API URLs carry after it.
            assertEquals("https://api-sandbox-gateway.example", JGGPath.getApiHost().toURI());
        } finally {
            JGGPath.setEnvironment(Environment.PRODUCTION);
        }
        assertEquals("https://web-prod-cdn.example/confirm-purchase", JGGPath.purchaseConfirmPage());
        assertEquals("https://api-prod-gateway.example/prod/getTransactionStatus", JGGPath.getTransactionStatusApi());
    }

    @Test
    public void pageHandsLinksToCallbackBrowserOrApps() {
        List<String> answers = new ArrayList<>();
        // The callback travels as an Intent extra, which is why ResultListener extends
        // Serializable.
        Intent intent = new Intent().putExtra("uri", "https://web-prod-cdn.example/login/")
                .putExtra("callback", (ResultListener<String>) answers::add);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).create().get();
        WebView view = page.myWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertEquals("https://web-prod-cdn.example/login/", shadowOf(view).getLastLoadedUrl());

        // A link on the page's own web host stays in the WebView: false lets it load there, and no
        // Activity is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://web-prod-cdn.example/next"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // A link to another host goes to the browser as ACTION_VIEW, and true marks it as handled.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://cdn.example/game.apk"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://cdn.example/game.apk", browser.getDataString());

        // A non-web scheme opens as a browsable intent for whatever app handles it.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=game"));
        Intent app = shadowOf(page).getNextStartedActivity();
        assertEquals("market://details?id=game", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A jggsdk: link hands the text after the scheme to the callback and finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(view, "jggsdk:{\"transactionId\":\"t1\"}"));
        assertEquals(List.of("{\"transactionId\":\"t1\"}"), answers);
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyWalksThePageHistory() {
        Intent intent = new Intent().putExtra("uri", "https://web-prod-cdn.example/login/");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).create().get();
        // Two history entries leave one step back, so the first back press goes back once and the
        // test expects the second to return false.
        shadowOf(page.myWebView).pushEntryToHistory("https://web-prod-cdn.example/login/");
        shadowOf(page.myWebView).pushEntryToHistory("https://web-prod-cdn.example/next");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(page.myWebView).getGoBackInvocations());
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }
}

/*
 * Shows a full-screen WebView that loads the "uri" extra and hands the serialized "callback" extra
 * to JGGWebViewClient, which passes the page's result back. The back button never closes it.
 */
package com.bravivio.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravivio.androidsdk.callbacks.ResultListener;

public class WebViewActivity extends Activity {
    WebView myWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String uri = intent.getStringExtra("uri");

        //noinspection unchecked
        ResultListener<String> callback = (ResultListener<String>) intent.getSerializableExtra("callback");

        myWebView = new WebView(this);
        setContentView(myWebView);

        WebSettings settings = myWebView.getSettings();

        // The suffix lets the loaded pages tell that they run inside the SDK's web view.
        settings.setUserAgentString(settings.getUserAgentString() + " JGGSDKWebView");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from API 21, so older devices keep their default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The login and purchase pages need JavaScript and DOM storage to run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        JGGWebViewClient webClient = new JGGWebViewClient(this, callback);

        myWebView.setWebViewClient(webClient);
        myWebView.loadUrl(uri);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        // Returning false passes the key on to onBackPressed, which does nothing, so the activity
        // stays open.
        return false;
    }

    // back button is ignored so the flow can only end through the web page
    @Override
    public void onBackPressed() {
    }
}

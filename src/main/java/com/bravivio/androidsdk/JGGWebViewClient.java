/*
 * Intercepts page navigation in the SDK's web view. A "jggsdk:" URL carries the page's result,
 * which is passed to the callback before the activity closes. Download or .apk links open outside
 * the view. Other non-web schemes are started as system intents, and every remaining URL loads in
 * the view itself.
 */
package com.bravivio.androidsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivio.androidsdk.callbacks.ResultListener;

import java.net.URISyntaxException;

class JGGWebViewClient extends WebViewClient {
    private Activity activity;
    private ResultListener<String> callback;

    JGGWebViewClient(Activity activity, ResultListener<String> callback) {
        super();
        this.activity = activity;
        this.callback=callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String tag="JGGWebViewClient";

        // the callback payload carries session data and is not logged
        if (!url.startsWith("jggsdk:")) {
            Log.d(tag, url);
        }


        if (url.startsWith("jggsdk:")) {
            // Drops the 7-character "jggsdk:" prefix, so "jggsdk:{...}" hands "{...}" to the
            // callback.
            String substr = url.substring(7);

            callback.callback(substr);
            // Closing the activity here ends the flow, since the activity ignores the back button.
            activity.finish();
            return true;
        } else if (url.contains("download") || url.contains(".apk")) {
            // Any URL containing "download" or ".apk" anywhere, query string included, goes to an
            // external viewer.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            return true;
        }

        if (shouldOverrideUrlLoadingByApp(view, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean shouldOverrideUrlLoadingByApp(WebView view, String url) {
        // Only URLs not starting with "http" or "ftp" are parsed as intents, e.g. an "intent:" or
        // "market:" link.
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With the browsable category and no component or selector, the intent can reach
                // only activities that accept browsable links, not a component named in the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
                return true;
            }
            catch (ActivityNotFoundException | URISyntaxException e) {
                // Returning false lets the WebView try to load the URL itself.
                return false;
            }
        }
        return false;
    }
}

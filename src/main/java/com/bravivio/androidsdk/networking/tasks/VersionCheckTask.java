/*
 * Sends the game id and the installed version code to the version-check endpoint, and JGGTask
 * parses the answer into VersionCheckResult.
 */
package com.bravivio.androidsdk.networking.tasks;

import android.content.Context;

import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

/**
 * Asks the server whether this game's installed app version needs an update.
 */
public class VersionCheckTask extends JGGTask<VersionCheckResult> {
    /**
     * The context is kept so that request(), which runs on the worker thread, can read the package
     * info there.
     */
    private final Context context;

    public VersionCheckTask(Context context, ResultListener<VersionCheckResult> resultListener, ResultListener<JGGError> errorListener) {
        super(VersionCheckResult.class, resultListener, errorListener);
        this.context = context;
    }

    @Override
    HttpUriRequest request() throws Exception {
        // Reads versionCode of the context's own package. An unknown package makes getPackageInfo
        // throw NameNotFoundException, which JGGTask turns into a status-0 JGGError. MarketJGGTest
        // relies on this with a wrapped context.
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        return new HttpGet(JGGPath.checkVersionApi() + "?gameId=" + JGGSDK.gameId + "&versionCode=" + versionCode);
    }
}

package com.bravivio.androidsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.Session;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.bravivio.androidsdk.networking.tasks.CreateTransactionTask;
import com.bravivio.androidsdk.networking.tasks.VerifyPurchaseTask;
import com.bravivio.androidsdk.networking.tasks.VersionCheckTask;
import com.bravivio.androidsdk.storage.SessionStorage;

/**
 * This is like our main class. It is loaded into your project to allow
 * you to perform a list of tasks that are required for data processing.
 * This currently includes:
 * <br>- Requesting user informations.
 * <br>- Checking for update
 * <br>- Making in-app purchase
 */
public class JGGSDK {

    /**
     * Contains the last initialized gameId.
     * This is to keep track of the gameId across the program.
     */
    public static String gameId;

    /**
     * Contains the initialized attributionId.
     * You should store and refer to this String whenever you want to call the SDK's method
     */
    public static String attributionId;

    private static final String TAG = "JGGSDK";

    private static ResultListener<Session> sessionResultListener; // temporary storage until login finishes
    static ResultListener<PurchaseResult> purchaseResultListener; // temporary storage until purchase finishes
    private static Context cachedContext; // temporary storage
    private static Context purchaseContext;
    private static boolean initialized = false;

    /**
     * Call this method to initialize the SDK.
     * <br>Should only be called once per process.
     * <br>All SDK methods will not be available until the SDK is initialized correctly.
     * <br>The Android SDK will not initialize itself automatically.
     * <br>You should initialize and reference JGGSDK only from one location.
     * @param gameId the identification the game you are providing for.
     * @param attributionId the identification for your participation in our system.
     * @param env the environment you are working with.
     *            Currently only 2 options are available: {@link Environment#SANDBOX} and {@link Environment#PRODUCTION}.
     */
    public static void init(String gameId, String attributionId, Environment env) {
        if (!initialized) {
            JGGSDK.attributionId=attributionId;
            JGGSDK.gameId=gameId;
            JGGPath.setEnvironment(env);
            initialized = true;
        }
        else {
            Log.e(TAG, "The SDK should not be initialized twice!");
        }
    }


    /**
     * Call this method to get the information of the current logged in user.
     * <br>Session object provided via {@code resultListener} contains one access token that belongs to the user.
     * <br> Call this method when you want to identify the user, or when you talk to our server in ways that require the
     * user to be signed into your game.
     * <br> If the version check requires an update, the update page is opened and the given Activity is finished.
     * @param resultListener a {@link ResultListener} that return a {@link Session} object upon processing.
     * @param errorListener a {@link ResultListener} that return a {@link JGGError} object upon network error.
     * @param context the Context that will be responsible for loading our website.
     */
    public static void login(ResultListener<Session> resultListener, ResultListener<JGGError> errorListener, Context context) {
        sessionResultListener=resultListener;
        cachedContext=context;
        ResultListener<VersionCheckResult> listener = new ResultListener<VersionCheckResult>() {
            @Override
            public void callback(VersionCheckResult result) {
                Log.d(TAG, result.debugString());

                if (result.requireUpdate) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.updateUrl));
                    cachedContext.startActivity(browserIntent);
                    ((Activity) cachedContext).finish();
                }
                else {
                    Intent intent = new Intent(cachedContext, WebViewActivity.class);
                    Session session = SessionStorage.getSession(cachedContext);
                    String url = JGGPath.loginPage() + "/?gameId=" + gameId + "&attributionId=" + attributionId;
                    // logged without the access token
                    String loggedUrl = url;
                    if (session!=null) {
                        url+="&accessToken="+session.accessToken;
                    }
                    intent.putExtra("uri", url);
                    Log.d(TAG, loggedUrl);

                    intent.putExtra("callback", new ResultListener<String>() {
                        @Override
                        public void callback(String result) {
                            Session session = new Gson().fromJson(result, Session.class);
                            SessionStorage.putSession(session,cachedContext);

                            ResultListener<Session> sessionResultListener = JGGSDK.sessionResultListener;
                            JGGSDK.sessionResultListener=null;
                            cachedContext = null;
                            sessionResultListener.callback(session);
                        }
                    });
                    cachedContext.startActivity(intent);
                }
            }
        };
        checkVersion(cachedContext, listener, errorListener);
    }

    /**
     * Begin an in-app purchase flow via the in-app payment website.
     * <br>User confirmation is required after this function is called.
     * <br>It will final return a {@link PurchaseResult} result for display and error handling.
     * @param request the {@link PurchaseRequest} object contains some required information for the service to identify the process as well as the user and the affiliate.
     * @param purchaseResultListener a {@link ResultListener} handles the result of the request.
     * @param errorListener a {@link ResultListener} handles network errors.
     * @param context the Context that will be responsible for loading the payment website.
     */
    public static void makePurchase(PurchaseRequest request,
                                    ResultListener<PurchaseResult> purchaseResultListener,
                                    ResultListener<JGGError> errorListener,
                                    Context context) {
        JGGSDK.purchaseResultListener=purchaseResultListener;
        purchaseContext=context;

        Session session = SessionStorage.getSession(context);
        String accessToken = "";
        if (session!=null) {
            accessToken = session.accessToken;
        }
        final String finalAccessToken = accessToken;
        ResultListener<CreateTransactionResult> listener = new ResultListener<CreateTransactionResult>() {
            @Override
            public void callback(CreateTransactionResult result) {
                Log.d(TAG, result.debugString());
                Intent intent = new Intent(purchaseContext, WebViewActivity.class);

                String baseUrl = JGGPath.purchaseConfirmPage() + "/?gameId=" + gameId + "&attributionId=" + attributionId;
                String url = baseUrl;
                if (finalAccessToken!=null && !finalAccessToken.isEmpty()) {
                    url+="&accessToken="+ finalAccessToken;
                }
                url+="&transactionId="+result.transactionId;

                intent.putExtra("uri", url);
                // logged without the access token
                Log.d(TAG, baseUrl + "&transactionId=" + result.transactionId);
                intent.putExtra("callback", new ResultListener<String>() {
                    @Override
                    public void callback(String result) {
                        PurchaseResult res = new Gson().fromJson(result, PurchaseResult.class);
                        ResultListener<PurchaseResult> purchaseResultListener = JGGSDK.purchaseResultListener;
                        JGGSDK.purchaseResultListener=null;
                        purchaseContext = null;
                        purchaseResultListener.callback(res);
                    }
                });
                purchaseContext.startActivity(intent);
            }
        };
        new CreateTransactionTask(accessToken, request, listener, errorListener).execute();
    }

    /**
     * Verify a transaction ID after a transaction is finished.
     * <br>Info about the transaction can be received via {@code TransactionStatus}.
     * <br>You generally don't need to call this method.
     * @param transactionId a transaction ID string, e.g. from a {@link PurchaseResult} object.
     * @param resultListener a {@link ResultListener} acts as a callback handles the result of the request.
     * @param errorListener a {@link ResultListener} acts as a callback handles network errors.
     */
    public static void verifyPurchase(String transactionId,
                                      ResultListener<TransactionStatus> resultListener,
                                      ResultListener<JGGError> errorListener) {
        new VerifyPurchaseTask(transactionId, resultListener, errorListener).execute();
    }

    /**
     * Log out by deleting the local user session info.
     * @param context the Context that makes the request.
     */
    public static void logout(Context context) {
        SessionStorage.deleteSession(context);
    }

    /**
     * Check whether the game requires an update.
     * <br>The result is passed to {@code versionListener}; network errors are passed to {@code errorListener}.
     * @param versionListener a {@link ResultListener} acting as a callback handle the result of the request.
     * @param errorListener a {@link ResultListener} acting as a callback handle network errors.
     * @param context the Context that makes the request.
     */
    public static void checkVersion(Context context, ResultListener<VersionCheckResult> versionListener, ResultListener<JGGError> errorListener) {
        new VersionCheckTask(context, versionListener, errorListener).execute();
    }

    /**
     * Show the customer support page on web browser.
     * <br>You can attach this to a button.
     * @param context the Context that triggers the request.
     */
    public static void showCustomerSupport(Context context) {
        String url = JGGPath.customerSupportPage();
        Session session = SessionStorage.getSession(context);
        url += String.format("/?%s=%s", "gameId", JGGSDK.gameId);
        if (session!=null) {
            url+="&accessToken="+session.accessToken;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }
}

package com.bravivio.androidsdk.networking.tasks;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

/**
 * Asks the server for the status of a transaction.
 */
public class VerifyPurchaseTask extends JGGTask<TransactionStatus> {
    private final String transactionId;

    public VerifyPurchaseTask(String transactionId, ResultListener<TransactionStatus> resultListener, ResultListener<JGGError> errorListener) {
        super(TransactionStatus.class, resultListener, errorListener);
        this.transactionId = transactionId;
    }

    @Override
    HttpUriRequest request() {
        // The identifier is appended as is, with no URL encoding, so it must already be valid in a
        // query string. JGGSDKTest expects an unknown identifier to come back as a 404.
        return new HttpGet(JGGPath.getTransactionStatusApi() + "?transactionId=" + transactionId);
    }
}

/*
 * Posts a purchase request to the create-transaction endpoint as JSON, sent on behalf of the user
 * whose bearer token it carries. JGGTask runs the request in the background. It hands the parsed
 * CreateTransactionResult to the result listener, or a JGGError to the error listener.
 */
package com.bravivio.androidsdk.networking.tasks;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Creates a transaction on the server for a {@link PurchaseRequest}, on behalf of the user of the access token.
 */
public class CreateTransactionTask extends JGGTask<CreateTransactionResult> {
    private final String accessToken;
    private final PurchaseRequest request;

    public CreateTransactionTask(String accessToken, PurchaseRequest request,
                                 ResultListener<CreateTransactionResult> resultListener, ResultListener<JGGError> errorListener) {
        super(CreateTransactionResult.class, resultListener, errorListener);
        this.accessToken = accessToken;
        this.request = request;
    }

    @Override
    HttpUriRequest request() {
        // This is only the request path; JGGTask supplies the API host separately when it executes
        // the request.
        HttpPost post = new HttpPost(JGGPath.createTransactionApi());
        post.setHeader("Authorization", "Bearer " + accessToken);
        // Gson serializes the request object's fields into the body, so the JSON keys follow
        // PurchaseRequest's field names, sent with the application/json content type.
        post.setEntity(new StringEntity(new Gson().toJson(request), ContentType.APPLICATION_JSON));
        return post;
    }
}

/*
 * Base for one-shot API calls. A subclass builds the HTTP request, and doInBackground sends it on
 * a worker thread and turns the answer into either a parsed result or a JGGError. onPostExecute
 * then passes that object to one of the two listeners on the main thread. The background result is
 * typed Object so that one return value can carry either outcome, and each task calls exactly one
 * listener.
 */
package com.bravivio.androidsdk.networking.tasks;

import android.os.AsyncTask;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Sends one request to the JGG API in the background and hands the parsed answer to the
 * result listener, or a {@link JGGError} to the error listener, on the main thread.
 */
abstract class JGGTask<T> extends AsyncTask<Void, Void, Object> {
    private final Class<T> resultClass;
    private final ResultListener<T> resultListener;
    private final ResultListener<JGGError> errorListener;

    JGGTask(Class<T> resultClass, ResultListener<T> resultListener, ResultListener<JGGError> errorListener) {
        this.resultClass = resultClass;
        this.resultListener = resultListener;
        this.errorListener = errorListener;
    }

    abstract HttpUriRequest request() throws Exception;

    @Override
    protected Object doInBackground(Void... voids) {
        // Try-with-resources closes the client after this single request, so each task opens its
        // own client.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpResponse response = client.execute(JGGPath.getApiHost(), request());
            int status = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity());
            // Any status of 400 or more becomes an error carrying the raw body; an unknown
            // transaction, for example, gives JGGError(404, body).
            if (status >= 400) {
                return new JGGError(status, body);
            }
            // Gson returns null for an empty body, and that null reaches the result listener as
            // is.
            return new Gson().fromJson(body, resultClass);
        } catch (Exception e) {
            // Failures in building the request, connecting or parsing all land here with status 0,
            // which keeps them apart from answers the server gave.
            return new JGGError(0, e.toString());
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof JGGError) {
            errorListener.callback((JGGError) result);
        } else {
            resultListener.callback(resultClass.cast(result));
        }
    }
}

package com.bravivio.androidsdk.networking.results;

/**
 * What a failed request gives the error listener: the HTTP status the server answered,
 * or 0 with the failure's message when no answer came.
 */
public class JGGError {
    public int statusCode;
    public String message;

    public JGGError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String debugString() {
        return "JGGError{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                '}';
    }
}

package com.bravivio.androidsdk.callbacks;

import java.io.Serializable;

/**
 * Receives the result of an SDK call. Serializable, as listeners travel in an Intent extra.
 */
public interface ResultListener<T> extends Serializable {
    void callback(T result);
}

/*
 * Result of a request: the response text on success, or an error string.
 */
package com.pritatec.sdk.utils;

public interface IResponseListener {
    void onSuccess(String response);

    void onError(String error);
}

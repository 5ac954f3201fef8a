/*
 * Outcome of a gateway operation: onSuccess when it completes, OnError with the error text
 * otherwise.
 */
package com.elrotro.eden.gdjanusclient.janus;

public interface IJanusGatewayOnSuccessCallback {
    void onSuccess();

    void OnError(String err);
}

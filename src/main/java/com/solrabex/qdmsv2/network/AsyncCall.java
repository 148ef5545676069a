/*
 * Starts a request and reports its outcome to an ApiErrorHandler.
 */
package com.solrabex.qdmsv2.network;

import com.solrabex.qdmsv2.network.callbacks.ApiErrorHandler;

public interface AsyncCall<T> {
    void enqueue(ApiErrorHandler<T> handler);
}

/*
 * Receives a call's raw Retrofit response; ApiErrorHandler implements it without defining
 * onResponse.
 */
package com.solrabex.qdmsv2.network.callbacks;

import retrofit2.Response;

public interface ResponseCallback<T> {
    void onResponse(Response<T> response);
}

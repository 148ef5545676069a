/*
 * Bridges a Retrofit Call to the ApiErrorHandler callbacks. enqueue runs the call asynchronously
 * and routes each outcome by failure type or by HTTP status code range.
 */
package com.solrabex.qdmsv2.network;

import com.solrabex.qdmsv2.network.callbacks.ApiErrorHandler;

import java.io.IOException;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RetrofitAsyncCall<T> implements AsyncCall<T> {
    private final Call<T> call;
    private final Executor callbackExecutor;

    RetrofitAsyncCall(Call<T> call, Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void enqueue(final ApiErrorHandler<T> handler) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // SSLPeerUnverifiedException is itself an IOException, so it must be tested first
                // or pin mismatches would surface as network errors.
                if (t instanceof SSLPeerUnverifiedException) {
                    handler.onSslError((SSLPeerUnverifiedException) t);
                } else if (t instanceof IOException) {
                    handler.onNetworkError((IOException) t);
                } else {
                    handler.onUnexpectedError(t);
                }
            }

            @Override
            public void onResponse(Call<T> call, Response<T> r) {
                int code = r.code();
                // Any 2xx code, such as 200 or 204, counts as success.
                if (code >= 200 && code < 300) {
                    handler.onResponse(r);
                } else if (code == 401) {
                    handler.onUnauthenticated(r);
                } else if (code >= 400 && code < 500) {
                    handler.onClientError(r);
                } else if (code >= 500 && code < 600) {
                    // If onHttpError throws, the failure turns into an onUnexpectedError; a 503
                    // Service Unavailable yields the message Server Error503, then a newline, then
                    // Service Unavailable.
                    try {
                        handler.onHttpError(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String message = r.code() + "\n" + r.message();
                        handler.onUnexpectedError(new RuntimeException("Server Error" + message));
                    }
                } else {
                    // Codes outside 200 to 599, such as 1xx or 3xx, land here.
                    handler.onUnexpectedError(new RuntimeException("Unexpected response " + r));
                }
            }
        });
    }

    @Override
    public AsyncCall<T> clone() {
        return new RetrofitAsyncCall<>(call.clone(), callbackExecutor);
    }
}

/*
 * Lets Retrofit service methods return AsyncCall<T>. get accepts only parameterized AsyncCall
 * return types, and the adapter it returns wraps each Retrofit Call in a RetrofitAsyncCall.
 */
package com.solrabex.qdmsv2.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * A CallAdapter factory that converts Call to AsyncCall.
 */
public class AsyncCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit that this factory does not handle the type, so other
        // adapters are tried.
        if (getRawType(type) != AsyncCall.class) {
            return null;
        }
        // A raw AsyncCall has no body type to convert into, so it is rejected with an exception.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("AsyncCall must have generic type (e.g., AsyncCall<ResponseBody>)");
        }
        // For AsyncCall<List<Tab>> this yields List<Tab>, the type the Gson converter then
        // decodes.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
        final Executor executor = retrofit.callbackExecutor();
        return new AsyncCallAdapter<>(responseType, executor);
    }

    private static final class AsyncCallAdapter<R> implements CallAdapter<R, AsyncCall<R>> {
        private final Type responseType;
        private final Executor callbackExecutor;

        AsyncCallAdapter(Type responseType, Executor callbackExecutor) {
            this.responseType = responseType;
            this.callbackExecutor = callbackExecutor;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public AsyncCall<R> adapt(Call<R> call) {
            return new RetrofitAsyncCall<>(call, callbackExecutor);
        }
    }
}

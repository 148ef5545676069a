/*
 * Receives a call's parsed result through onSuccess and its end through onFinish; ErrorNotifier
 * implements it.
 */
package com.solrabex.qdmsv2.network.callbacks;

public interface ResultCallback<T> {
    void onSuccess(T t);

    void onFinish();
}

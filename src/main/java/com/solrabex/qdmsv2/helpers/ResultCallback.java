package com.solrabex.qdmsv2.helpers;

/**
 * Told whether an operation succeeded.
 */
public interface ResultCallback {
    void onResult(boolean success);
}

/*
 * Turns each connectivity broadcast it receives into one yes/no call on whichever listener is
 * stored in the static field.
 */
package com.solrabex.qdmsv2.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the current listener whether the device is connected each time connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Shared by every instance of the receiver, so setting it replaces the previous listener;
     * while it is null, broadcasts are dropped.
     */
    public static ConnectivityListener connectivityListener;

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (connectivityListener != null) {
            connectivityListener.onConnectivityChanged(info != null && info.isConnected());
        }
    }
}

/*
 * Holds process-wide state for the app. A static map stores the application context under a fixed
 * key, a static flag records the last known connectivity state, and the Application instance is
 * kept for getInstance. onCreate fills the context and the instance, so both read as null before
 * it runs.
 */
package com.solrabex.qdmsv2;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.solrabex.qdmsv2.helpers.ConnectivityReceiver;

import java.util.HashMap;

public class QDMSApplication extends Application {
    /**
     * A plain HashMap with no locking, shared by every caller of putExtra and getExtra.
     */
    private static final HashMap<String, Object> extras = new HashMap<>();

    public static boolean connected = true;

    public static Context getAppContext() {
        Object c = QDMSApplication.getExtra("applicationcontext");

        // Returns null before onCreate has stored the context, or when the entry holds something
        // that is not a Context.
        if (c != null && c instanceof Context) {
            return (Context) c;
        }

        return null;
    }

    public static Object getExtra(String name) {
        return extras.get(name);
    }

    private static void storeAppContext(Context context) {
        QDMSApplication.putExtra("applicationcontext", context);
    }

    public static void putExtra(String name, Object extra) {
        QDMSApplication.extras.put(name, extra);
    }

    private static QDMSApplication instance;

    public static synchronized QDMSApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // on devices that need it.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        storeAppContext(getApplicationContext());
        instance = this;

    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        // Writes a static field, so only the most recently registered listener receives
        // connectivity changes.
        ConnectivityReceiver.connectivityListener = listener;
    }

}

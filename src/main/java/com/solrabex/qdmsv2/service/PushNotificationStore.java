/*
 * Keeps one push notification payload as raw JSON text in the QDMSPrefs preferences and parses it
 * back on demand. savePushNotificationData stores the string as given, and getPushNotificationData
 * turns it into a PushNotificationReceiveItem with Gson. It returns null when nothing, or an empty
 * string, is stored. The static context is replaced on every getInstance call.
 */
package com.solrabex.qdmsv2.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solrabex.qdmsv2.restApi.models.PushNotificationReceiveItem;
import com.google.gson.Gson;

public class PushNotificationStore extends ServiceBase {

    @SuppressLint("StaticFieldLeak")
    private static final PushNotificationStore instance = new PushNotificationStore();

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private PushNotificationStore() {
    }

    public static PushNotificationStore getInstance(Context cx) {
        context = cx;
        return instance;
    }

    /**
     * Malformed stored JSON would make Gson throw JsonSyntaxException here.
     */
    public PushNotificationReceiveItem getPushNotificationData() {
        PushNotificationReceiveItem result;
        SharedPreferences preferences = context.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        String jsonData = preferences.getString("PushNotificationData", "");

        if (!TextUtils.isEmpty(jsonData)) {
            Gson gson = new Gson();
            result = gson.fromJson(jsonData, PushNotificationReceiveItem.class);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * The string is stored without checking it is valid JSON, and saving an empty string makes
     * later reads return null.
     */
    public void savePushNotificationData(String pushNotificationData) {
        SharedPreferences.Editor editor = context.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("PushNotificationData", pushNotificationData);
        editor.apply();
    }
}

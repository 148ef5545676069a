/*
 * Gives the app one shared SharedPreferences backed by EncryptedSharedPreferences, which encrypts
 * keys and values under a master key held in the Android keystore. getInstance builds it on first
 * use with the context it is given, and edit and getPrefs hand out that store. If setting up
 * encryption throws, the plain private file QDMSSecurePrefs is used instead.
 */
package com.solrabex.qdmsv2.crypto.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

public class SecurePrefs {
    private SharedPreferences prefs = null;
    @SuppressLint("StaticFieldLeak")
    private static SecurePrefs instance = null;

    private SecurePrefs(Context con) {
        try {
            MasterKey.Builder builder = new MasterKey.Builder(con);
            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            prefs = EncryptedSharedPreferences.create(
                    con, "QDMSPrefs",
                    builder.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }
        catch (Exception ex) {
            // Its own file: the app keeps plain values under the same names in QDMSPrefs.
            prefs = con.getSharedPreferences("QDMSSecurePrefs", Context.MODE_PRIVATE);
            ex.printStackTrace();
        }
    }

    public static SecurePrefs getInstance(Context con)
    {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null)
            instance = new SecurePrefs(con);

        return instance;
    }

    public SharedPreferences.Editor edit()
    {
        // Changes are saved only when the caller calls apply or commit on this editor.
        return prefs.edit();
    }

    public SharedPreferences getPrefs()
    {
        return this.prefs;
    }
}

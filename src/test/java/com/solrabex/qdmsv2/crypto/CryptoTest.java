package com.solrabex.qdmsv2.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;



import com.solrabex.qdmsv2.crypto.prefs.SecurePrefs;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void encryptGivesAesCbcBytesUnderTheMd5Key() throws Exception {
        byte[] sealed = new AesEncryptor("secret").encrypt("user:pass".getBytes());

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest("secret".getBytes());
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        assertArrayEquals("user:pass".getBytes(), cipher.doFinal(sealed));
    }

    @Test
    public void securePrefsFallsBackToPlainPrefsAndKeepsAValue() {
        com.solrabex.qdmsv2.AppDriver.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        SecurePrefs.getInstance(context).edit().putString("server", "local").commit();
        assertEquals("local", SecurePrefs.getInstance(context).getPrefs().getString("server", null));
        assertEquals("local", context.getSharedPreferences("QDMSSecurePrefs", Context.MODE_PRIVATE).getString("server", null));
    }
}

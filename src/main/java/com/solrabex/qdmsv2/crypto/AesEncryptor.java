package com.solrabex.qdmsv2.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private static final byte[] iv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private javax.crypto.Cipher cipher = null;
    private javax.crypto.SecretKey secretKey = null;
    private javax.crypto.spec.IvParameterSpec ivSpec = null;

    private byte[] md5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return md.digest(str.getBytes());
    }

    public AesEncryptor(String key) {
        byte[] bkey = md5(key);
        try {
            cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }

        secretKey = new javax.crypto.spec.SecretKeySpec(bkey, "AES");
        ivSpec = new javax.crypto.spec.IvParameterSpec(iv);
    }

    public byte[] encrypt(byte[] text)
    {
        try {
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        } catch (InvalidKeyException e) {
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            return null;
        }

        byte[] msg = null;
        try {
            msg = cipher.doFinal(text);
        } catch (IllegalBlockSizeException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        }
        return msg;
    }

    public String encryptBase64(byte[] text)
    {
        // The encrypted result is not used; the input is encoded as given.
        encrypt(text);

        return android.util.Base64.encodeToString(text, android.util.Base64.DEFAULT);
    }
}

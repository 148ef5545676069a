/*
 * Encrypts byte arrays with AES in CBC mode with PKCS5 padding, and turns the result into Base64
 * text. The constructor hashes the passphrase with MD5 to get a 16-byte key, which means AES-128,
 * and sets up the cipher and IV once. encrypt reinitialises that shared cipher on every call, and
 * encodeBase64 is a separate step applied to its output.
 */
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
    /**
     * One constant IV, shared by every instance and every call.
     */
    private static final byte[] iv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private Cipher cipher = null;
    private SecretKey secretKey = null;
    private IvParameterSpec ivSpec = null;

    private byte[] md5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // getBytes uses the platform's default charset, so the derived key depends on it for
        // non-ASCII passphrases.
        return md.digest(str.getBytes());
    }

    public AesEncryptor(String key) {
        // If MD5 is unavailable this is null, and the SecretKeySpec constructor below throws
        // IllegalArgumentException.
        byte[] bkey = md5(key);
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }

        secretKey = new SecretKeySpec(bkey, "AES");
        ivSpec = new IvParameterSpec(iv);
    }

    public byte[] encrypt(byte[] text)
    {
        try {
            // Reinitialising before each call makes every message encrypt on its own. Padding
            // rounds the output up to whole 16-byte blocks: 5 bytes give 16, and 16 bytes give 32.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        } catch (InvalidKeyException e) {
            // Every failure returns null rather than throwing, so callers must check the result.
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

    public String encodeBase64(byte[] text)
    {
        // DEFAULT wraps the output into lines and ends it with a newline.
        return Base64.encodeToString(text, Base64.DEFAULT);
    }
}

/*
 * Provides static SHA-1 and AES helpers that take and return Base64 text without line breaks. The
 * static block creates the digest and cipher instances once, when the class loads, and turns a
 * missing algorithm or padding into a RuntimeException. Both methods then reuse those shared
 * instances.
 */
package com.elnerio.android.lib.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    private static KeyGenerator keyGenerator;
    private static MessageDigest digest;
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;

    /**
     * Null or empty input returns null. Otherwise the UTF-8 bytes are hashed and the 20-byte
     * digest is Base64-encoded.
     */
    public static String sha1Base64(String str) {

        if (str == null || str.length() == 0) {
            return null;
        }

        String sha1Str = null;
        try {
            byte[] baseStringBytes = str.getBytes("UTF-8");
            byte[] digestBytes = digest.digest(baseStringBytes);
            sha1Str = Base64.encodeToString(digestBytes, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        return sha1Str;
    }

    /**
     * The key is Base64 text decoded into raw AES key bytes. Key or cipher failures surface as a
     * LibraryException carrying the original message.
     */
    public static String aesEncryptBase64(String str, String key) throws LibraryException {
        String encryptedStr = null;
        try {
            //Padding input with zeros to a size which is a multiple of 16
            byte[] baseStringBytes = str.getBytes("UTF-8");
            // The cipher uses no padding, so the input must reach a multiple of 16 bytes. This
            // always adds 1 to 16 zero bytes: 5 bytes become 16, and 16 bytes become 32.
            int paddingSize = 16 - (baseStringBytes.length % 16);
            byte[] paddedBaseStringBytes = new byte[baseStringBytes.length + paddingSize];
            Arrays.fill(paddedBaseStringBytes, (byte)0x00);
            System.arraycopy(baseStringBytes, 0, paddedBaseStringBytes, 0, baseStringBytes.length);

            //Decoding secret key from base64 encoded secret key (string format)
            byte[] secretKeyBytes = Base64.decode(key, Base64.NO_WRAP);
            SecretKeySpec realKey = new SecretKeySpec(secretKeyBytes, "AES");

            //Encrypting
            encryptCipher.init(Cipher.ENCRYPT_MODE, realKey);
            byte[] encryptedStrBytes = encryptCipher.doFinal(paddedBaseStringBytes);
            encryptedStr = Base64.encodeToString(encryptedStrBytes, Base64.NO_WRAP);
        }
        catch(UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        catch(GeneralSecurityException e) {
            throw new LibraryException(e.getMessage());
        }
        return encryptedStr;
    }

    static {
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            digest = MessageDigest.getInstance("SHA-1");
            encryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
            decryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
    }
}

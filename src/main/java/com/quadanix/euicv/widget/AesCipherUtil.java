/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding and carries the ciphertext as unwrapped
 * Base64. Keys come from buildKey, which pads the password with trailing '0' characters up to 32.
 * The Default methods use SECRET, and any failure is logged and returned as null.
 */
package com.quadanix.euicv.widget;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtil {
    private static final String TAG_STR = AesCipherUtil.class.getSimpleName() + " --> ";
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Appends symbol until str reaches count characters and returns longer strings unchanged, so
     * "abc" with 32 becomes "abc" followed by 29 zeros.
     */
    private static String padLeft(String str, int count, String symbol) {
        String result = str;
        int length = str.length();
        if (length < count) {
            StringBuilder sb = new StringBuilder(result);
            for (int i = 0; i < count - length; i++) {
                sb.append(symbol);
            }
            result = sb.toString();
        }
        return result;
    }

    public static String encrypt(String data, String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, buildKey(password));
            byte[] encryptedData = cipher.doFinal(data.getBytes(CHARSET));

            return encodeBase64(encryptedData);
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    /**
     * Any exception, such as bad Base64 or a padding check that fails under the wrong key, is
     * logged and gives null.
     */
    public static String decrypt(String encodedString, String password) {
        try {
            byte[] data = decodeBase64(encodedString);

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, buildKey(password));

            byte[] cipherText = cipher.doFinal(data);

            return new String(cipherText, CHARSET);
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    /**
     * A password of up to 32 ASCII characters gives a 32-byte key. More than 32 UTF-8 bytes, from
     * a long password or multi-byte characters, gives a length AES rejects, so encrypt and decrypt
     * return null.
     */
    public static SecretKeySpec buildKey(String password) {
        int maxKeyLength = 32;

        String paddedKey = padLeft(password, maxKeyLength, "0");
        byte[] keyBytes = paddedKey.getBytes(CHARSET);

        return new SecretKeySpec(keyBytes, "AES");
    }

    private static final String SECRET = "AES_KEY_PLACEHOLDER";

    public static String encryptDefault(String encodedData) {
        return encrypt(encodedData, SECRET);
    }

    public static String decryptDefault(String encodedString) {
        return decrypt(encodedString, SECRET);
    }

    private static void logException(Exception e) {
        e.printStackTrace();
        Logger.logError(e.toString());
    }
}

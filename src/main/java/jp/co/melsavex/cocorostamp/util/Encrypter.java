package jp.co.melsavex.cocorostamp.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of request parameters, as used by Util.createEncryptKey.
 */
public class Encrypter {
    private static final String TAG = Encrypter.class.getSimpleName();

    /**
     * Encrypts value with AES/ECB/PKCS5Padding and returns the Base64 text (DEFAULT flags, so it
     * ends with a line break that the caller trims). The key is the UTF-8 bytes of key, cut or
     * zero-padded to 16 bytes. On failure the error is logged and "" is returned, never null.
     */
    public static String getEncodedKey(String value, String key) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
            return "";
        }
    }
}

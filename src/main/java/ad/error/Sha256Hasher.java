/*
 * Hashes a string with SHA-256 and returns the 32-byte digest as URL-safe Base64 without padding
 * or line breaks, which makes it 43 characters. It returns null when the algorithm is unavailable
 * or an IllegalArgumentException is raised.
 */
package ad.error;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Hasher {

    @Nullable
    public static String sha256Base64(final String input) {
        final byte[] encodedBytes;

        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so for non-ASCII input the hash
            // depends on it. A null input throws a NullPointerException here, and that is not
            // caught.
            md.update(input.getBytes());
            encodedBytes = md.digest();
        } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
            return null;
        }
        return Base64.encodeToString(encodedBytes, Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
    }

}

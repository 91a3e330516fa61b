/*
 * Converts bytes to lowercase hexadecimal text. On top of that it builds an MD5 hex digest of a
 * string's UTF-8 bytes.
 */
package app.image;

import java.security.MessageDigest;
import java.util.Objects;

public class HexUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String md5Hex(String string) {
        try {
            // Null input, empty input or any exception during hashing gives null; otherwise the
            // result is 32 hex characters.
            if (string == null) {
                return null;
            }
            if (string.length() == 0) {
                return null;
            }
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("UTF-8"));
            return HexUtils.toHex(md.digest());
        } catch (Exception e) {
        }
        return null;
    }

    public static String toHex(byte[] bytes) {
        return toHexRange(Objects.requireNonNull(bytes, "bytes is null"), 0, bytes.length);
    }

    public static String toHexRange(byte[] bytes, int offset, int length) {
        Objects.requireNonNull(bytes, "bytes is null");
        if (offset < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        final char[] buffer = new char[length * 2];
        int ptr = 0;
        for (int i = 0; i < length; ++i) {
            // Masking with 0xff turns a signed byte such as -1 into 255, written high nibble first
            // as "ff". A byte of 0x0a becomes "0a".
            final int b = bytes[i + offset] & 0xff;
            buffer[ptr++] = HEX_DIGITS[b >> 4]; // 上位4ビット
            buffer[ptr++] = HEX_DIGITS[b & 0xf]; // 下位4ビット
        }
        return new String(buffer, 0, buffer.length);
    }

}

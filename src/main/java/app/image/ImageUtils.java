/*
 * Checks raw image bytes in two ways: one asks BitmapFactory for the image bounds only, the other
 * tests the GIF signature.
 */
package app.image;

import android.graphics.BitmapFactory;

public class ImageUtils {
    // 画像サイズだけを読み取り、幅が取得できればデコード可能とみなす。
    public static boolean isDecodable(byte[] imageData) {
        if (imageData == null) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        // Decoding bounds only allocates no pixels. A failed decode leaves outWidth at -1, so only
        // a width above zero counts as decodable.
        return options.outWidth > 0;
    }

    // gifかどうかを判定する。
    public static boolean isGif(byte[] imageData) {
        if (imageData == null) {
            return false;
        }
        if (imageData.length < 3) {
            return false;
        }
        return imageData[0] == 'G' && imageData[1] == 'I' && imageData[2] == 'F';
    }
}

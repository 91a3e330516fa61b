/*
 * Reads required configuration values from string resources and stops with a RuntimeException
 * naming the key when a value is missing, empty or malformed.
 */
package jp.co.melsavex.cocorostamp.util;

import android.content.res.Resources;

public class SystemProperty {

    public static String getString(Resources res, int resId, String key) {
        try {
            String value = res.getString(resId);

            // An empty string is treated like a missing resource, so both cases end in the same
            // "undefined" message.
            if (!Util.valid(value)) {
                throw new Resources.NotFoundException();
            }
            return value;
        } catch (Resources.NotFoundException nfe) {
            throw new RuntimeException(key + " is undefined in configuration xml");
        }
    }

    public static boolean getBool(Resources res, int resId, String key) {
        String value = getString(res, resId, key);
        // Only the exact lowercase strings "true" and "false" are accepted; "True" or "1" throws.
        if(value.equals("true")) {
            return true;
        } else if(value.equals("false")) {
            return false;
        } else  {
            throw new RuntimeException(key + " is not boolean in configuration xml");
        }
    }
}

package jp.co.melsavex.cocorostamp.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permission for saving stamps. From Android 10 (Q) stamps are saved through MediaStore,
 * which needs no permission.
 */
public class PermissionUtil {
    private static final int REQUEST_STORAGE = 1;

    /**
     * Returns true when saving may go ahead now. Below Q without the permission it asks for
     * WRITE_EXTERNAL_STORAGE and returns false, so the user taps again once it is granted.
     */
    public static boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }
}

/*
 * Shares images with other apps. A local file is shared through a FileProvider content URI and the
 * system chooser. A file id is shared through a web intent, sent only after checking that the
 * messaging app's package is installed. On failure, a short Toast is shown instead of letting the
 * exception escape.
 */
package jp.co.melsavex.cocorostamp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtil {

    /**
     * Reports whether the package manager can find application info for the package; a
     * NameNotFoundException prints its stack trace and yields false.
     */
    public static Boolean isAppInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void sendImageToApps(Activity context, String fileName) {
        // The path must fall under a location configured for this provider authority, or
        // getUriForFile throws and the catch below reports it.
        File newFile = new File(fileName);
        try {
            Uri contentUri = FileProvider.getUriForFile(context, "jp.co.melsavex.cocorostamp.provider", newFile);
            ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(context);
            intentBuilder.setChooserTitle("");
            intentBuilder.setSubject("");
            intentBuilder.setStream(contentUri);
            // The MIME type is taken from the content resolver for the provider URI, so it depends
            // on how the provider maps this file.
            intentBuilder.setType(context.getContentResolver().getType(contentUri));
            intentBuilder.startChooser();
            String appName = context.getContentResolver().getType(contentUri);
        } catch (Exception e) {
            // Any failure, including a bad path or a missing provider, is logged, sent as a crash
            // report and shown as a Toast; nothing is rethrown.
            e.printStackTrace();
            FirebaseUtil.sendCrashReport(e);
            Toast.makeText(context,
                    "失敗しました",
                    Toast.LENGTH_SHORT).show();
        }
    }


    public static void sendImageToLine(Context context, String fileId) {
        // Without the app's package installed, the method shows a Toast and returns before
        // building any intent.
        if (!isAppInstall(context, "jp.naver.line.android")) {
            Toast.makeText(context,
                    "LINEアプリのインストールが必要です",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent intent = new Intent();
            // The file id is appended as is, with no encoding, so it must already be safe to use
            // in a URL path.
            intent.setData(Uri.parse("https://line.me/R/msg/image/" + fileId));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            startContextActivity(context, intent);
        } catch (Exception e) {
            // Unlike sendImageToApps, this failure path shows only a Toast and sends no crash
            // report.
            Toast.makeText(context,
                    "失敗しました",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void startContextActivity(Context context, Intent intent) {
        // Writes a fixed marker line to the log before the launch attempt.
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored silently.
        if (intent == null) return;
        context.startActivity(intent);
    }

}

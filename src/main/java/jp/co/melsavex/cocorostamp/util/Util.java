/*
 * Gathers static helpers: dp/px conversion against the application's display metrics, a random
 * percentage check, encrypted URL-encoded JSON parameters, the app version code, a persisted
 * per-install identifier, a connectivity check, list joining, and opening URLs in a browser or
 * custom tab. The URL openers launch through startContextActivity and launchCustomTabUrl. The
 * identifier helper keeps its value in SharedPreferences and a static field.
 */
package jp.co.melsavex.cocorostamp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import jp.co.melsavex.cocorostamp.App;
import jp.co.melsavex.cocorostamp.StartActivity;

public class Util {

    private static final String TAG = Util.class.getSimpleName();
    public static final String KEY_MAC_ADDRESS = "mac_address";
    public static Handler HANDLER;
    public static Runnable RUNNABLE;

    public static int DPtoPX(int dp) {
        Resources resources = App.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension multiplies by the display density and the cast truncates; for example, 10
        // dp at density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static boolean percent(int percentage) {
        Random r = new Random();
        // nextInt(100) yields 0 to 99, so 30 is true for 30 of 100 values; 0 or less is never true
        // and 100 or more is always true.
        return r.nextInt(100) < percentage;
    }

    public static int PXtoDP(int pixel) {
        Resources resources = App.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The float division is truncated; 26 px at density 2.625 gives about 9.9, returned as 9,
        // so converting back and forth can lose a unit.
        return (int) (pixel / metrics.density);
    }

    public static boolean valid(String value) {
        // Only null and the empty string are invalid; a string of spaces counts as valid.
        return !(value == null || value.equals(""));
    }

    /***
     * create encryption key
     */
    public static String createEncryptKey(final String keyParams) {
        // Surrounding whitespace is trimmed from the encoded result before it is returned.
        String encryptKey = Encrypter.getEncodedKey(keyParams, "YOUR_ENCRYPTION_KEY").trim();
        return encryptKey;
    }

    /**
     * The map is serialized to JSON with Gson, encrypted, then URL-encoded so the result can go
     * into a query string.
     */
    public static String createJSONEncryptKey(Map<String, String> dataParms) {
        String dataParam = new GsonBuilder().create().toJson(dataParms);
        String encryptKey = createEncryptKey(dataParam);
        String urlEncrypt = URLEncoder.encode(encryptKey);
        return urlEncrypt;
    }

    public static String createPageParam(String pageId) {
        // LinkedHashMap keeps insertion order, so the JSON is always {"type":"2","id":...}; a
        // reordered map would change the encrypted output.
        LinkedHashMap<String, String> dataParms = new LinkedHashMap<>();
        dataParms.put("type", "2");
        dataParms.put("id", pageId);
        String urlEncrypt = createJSONEncryptKey(dataParms);

        return urlEncrypt;
    }

    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so a lookup failure is turned into an
            // unchecked exception.
            throw new RuntimeException("パッケージ名が見つかりません : " + e);
        }
    }

    /**
     * Holds the value last returned by getMacAddressNoThread; it is overwritten on every call.
     */
    private static String MAC_ADDRESS;

    /**
     * Despite its name, this returns a random UUID saved per install, reading it first from the
     * app-named preferences and then from the start screen's preferences.
     */
    public static String getMacAddressNoThread(Context context) {

        // すでに取得済みの場合は、値を返す
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String macAddress = preferences.getString(KEY_MAC_ADDRESS, "");
        if (macAddress.isEmpty()) {
            // An id stored under the start screen's preferences is kept; else a new one is made.
            macAddress = context.getSharedPreferences(StartActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                    .getString(KEY_MAC_ADDRESS, "");
            if (macAddress.isEmpty()) {
                macAddress = UUID.randomUUID().toString();
            }
            // Saving the value means later calls take the first lookup path; apply writes to disk
            // in the background.
            preferences.edit().putString(KEY_MAC_ADDRESS, macAddress).apply();
        }
        MAC_ADDRESS = macAddress;

        return MAC_ADDRESS;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives null and returns false; a connection that is still being set up
        // already counts as online.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


    /**
     * join。リストの要素を区切り文字で連結する
     */
    public static String join(List<String> pList, String separator) {

        final StringBuilder sb = new StringBuilder();
        final int listSize = pList.size();
        // The separator is added only between elements: ["a","b","c"] with "," gives "a,b,c", and
        // an empty list gives "".
        for (int li = 0; li < listSize; ) {
            sb.append(pList.get(li));
            li++;
            if (li < listSize) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }


    /**
     * ブラウザを開く
     */
    public static void openUrlWebBrowser(Context context, @NonNull String url) {

        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        // Returns only when the activity is both finishing and destroyed; one that is only
        // finishing still launches the browser.
        if (activity.isFinishing() && activity.isDestroyed()) {
            return;
        }
        startContextActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * chrome custom tab browserで ブラウザを開く
     *
     * @param context          context
     * @param url              openするURL
     * @param customTabSupport chrome custom tab対応しているかどうか
     */
    public static void openUrlWebBrowser(@NonNull Context context, @NonNull String url, boolean customTabSupport) {
        if (customTabSupport) {
            try {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .build();
                Uri uri = Uri.parse(url);
                launchCustomTabUrl(customTabsIntent, context, uri);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                FirebaseUtil.sendCrashReport(e);
                openUrlWebBrowser(context, url);
            }
        } else {
            openUrlWebBrowser(context, url);
        }
    }

    public static void startContextActivity(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // Behaves like ShareUtil.startContextActivity: a null intent is skipped without an error.
        if (intent == null) return;
        context.startActivity(intent);
    }

    public static void launchCustomTabUrl(CustomTabsIntent customTabsIntent, Context context, Uri uri) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        // A null URI returns silently, without launching anything.
        if (uri == null) return;
        customTabsIntent.launchUrl(context, uri);
    }
}

/*
 * Reads device facts from an Android Context: dp-to-pixel conversion, real screen size,
 * orientation, connection type, the Google Play Services version and the advertising ID. The
 * constructor creates the ID fetcher and reads the user ID once, so userId stays fixed for the
 * object's life. getNetworkType and getPlayServicesVersion turn exceptions into null or a failure
 * result. fetchAdIdInfo blocks and must be called off the main thread.
 */
package ad.error;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ad.identifier.AdvertisingIdFetcher;
import ad.render.AdViewUtils;
import ad.util.HttpResult;

public class DeviceInfo {

    public final static String TAG = DeviceInfo.class.toString();
    public final Context context;
    public final AdvertisingIdFetcher adIdClient;

    public final String userId;

    public DeviceInfo(final Context context){
        this.context = context;

        this.adIdClient = new AdvertisingIdFetcher(context);
        this.userId = AdViewUtils.getUserId(this.context);
    }

    public int dpToPx(final int dip) {
        // applyDimension returns a float, and the cast truncates it. 10 dp at density 1.5 gives
        // 15, but 3 dp at density 1.33 gives 3.99, which becomes 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public int getScreenWidth() {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        // getRealSize includes system decorations such as the navigation bar; before API 17 only
        // getSize is used, which reports the smaller app area. The size follows the current
        // rotation, so width and height swap when the device turns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size); // API 17
        } else {
            display.getSize(size);
        }
        return size.x;
    }

    public int getScreenHeight() {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        // Same measurement as getScreenWidth, returning the other axis, so both depend on the same
        // rotation and API-level choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size); // API 17
        } else {
            display.getSize(size);
        }
        return size.y;
    }


    @Nullable
    public ScreenOrientation getScreenOrientation(){
        final int orientation = context.getResources().getConfiguration().orientation;
        final ScreenOrientation ad_orientation;
        // Any other value, such as an undefined orientation, maps to null.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            ad_orientation = ScreenOrientation.PORTRAIT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            ad_orientation = ScreenOrientation.LANDSCAPE;
        } else {
            ad_orientation = null;
        }
        return ad_orientation;
    }


    @Nullable
    public String getNetworkType(){

        // Returns "1" when Wi-Fi is connected, "0" when only mobile data is connected, and null
        // otherwise; Wi-Fi wins when both are up. Any Throwable, for example a SecurityException
        // without the network-state permission, is swallowed and gives null.
        String conns = null;
        try{
            final ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (wifi != null && wifi.isAvailable() && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ) {
                conns = "1";
            } else if (mobile != null && mobile.isAvailable() && mobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED){
                conns = "0";
            } else {
                conns = null;
            }

        }catch(Throwable ignore){

        }
        return conns;
    }

    /**
     * Google Play Services のバージョンを取得する
     * @return バージョンコード
     */
    public HttpResult<Integer> getPlayServicesVersion(){

        final int versionCode;

        try {
            // A missing Play Services package throws here, and that is returned as a failure
            // result instead of an exception.
            final PackageInfo pi = this.context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // From API 28 the long code holds versionCodeMajor in its upper 32 bits. The mask
                // keeps the lower 32 bits, which equal the legacy versionCode, so 0x1_00000064
                // becomes 100.
                versionCode = (int)(pi.getLongVersionCode() & 0xffffffffL);
            } else {
                versionCode = pi.versionCode;
            }
            return HttpResult.success(versionCode);
        } catch (final Exception e) {
            return HttpResult.failure(new AdError2(ErrorCode.INITIALIZATION_ERROR_FAIL_TO_FETCH_PLAY_SERVICE_VERSION,
                    "Unknown error occurred when fetching Google Play Services version.", e, null));
        }
    }

    public AdIdInfo fetchAdIdInfo() {
        // The advertising ID lookup blocks, so a call from the main thread is refused with a
        // RuntimeException.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("UI Thread cannot run this method");
        }
        // up to 3 attempts while no info is returned; an exception ends the attempts
        for (int i = 1; i <= 3; i++) {
            try {
                // Uses the context held by the fetcher, not this.context.
                final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(adIdClient.context);
                // A null info leads to another attempt. After three nulls, or on the first
                // exception, the fallback below is returned.
                if (info != null) {
                    return new AdIdInfo(info.getId(), info.isLimitAdTrackingEnabled());
                }
            } catch (final Exception e) {
                break;
            }
        }
        // The fallback reports no ID and limited tracking, so callers see tracking as limited
        // whenever the lookup fails.
        return new AdIdInfo(null, true);
    }
}

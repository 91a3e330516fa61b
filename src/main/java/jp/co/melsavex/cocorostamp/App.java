/*
 * Sets up process-wide state when the application starts and offers static helpers that other code
 * reads. onCreate fills static fields in order: the server host, the bar animations, a device id
 * that Util builds from the MAC address lookup, a device description, version strings, a launch
 * counter in default shared preferences, screen width with a derived stamp size, and an ad server
 * value from Firebase Remote Config. Each activity passed to setCurrentActivity starts an
 * interstitial load and may get a rating prompt whose state lives in the same preferences.
 * addUrlParam relies on the id and description set in onCreate, and initApiVal copies
 * server-supplied page URLs into static fields.
 */
package jp.co.melsavex.cocorostamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.multidex.MultiDex;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.internal.DexBridge;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.FirebaseUtil;
import jp.co.melsavex.cocorostamp.util.Logger;
import jp.co.melsavex.cocorostamp.util.MyContext;
import jp.co.melsavex.cocorostamp.util.Util;

public class App extends MultiDexApplication {
    public static final String TAG = "App";
    public static Boolean isDebug = false;

    private static final long APRI_VALU_STEP = 60000;         // 60000=1分
    /**
     * Minimum gap after the stored app_valuation time before showApriValuationConfirm shows the
     * prompt again.
     */
    private static final long APRI_VALU_TIME = 86400000;    // 86400000=24時間

    /**
     * Set by onCreate to the first App instance and returned by getInstance, so it is null until
     * onCreate runs.
     */
    public static App sAppInstance;
    public static int screenWidth;
    /**
     * Computed once in onCreate from screenWidth; see the trace there.
     */
    public static int stampSize;
    public static final int env = 1;
    /**
     * Set together with weakActivity in setCurrentActivity; the rating dialog and the grid banner
     * are built on this activity.
     */
    public static Activity currentActivity;
    public static AnimationSet headerBarShowAniSet;
    public static AnimationSet headerBarHideAniSet;
    public static AnimationSet  footerBarShowAniSet;
    public static AnimationSet  footerBarHideAniSet;
    public static WeakReference<Activity> weakActivity;
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor sharedPreferencesEdit;

    /**
     * Filled in onCreate; macAddress and deviceName become the uid and osver parameters in
     * addUrlParam.
     */
    public static String osApiLevel, versionCode, versionName, osVersion, macAddress, deviceName;

    public static String adServer;    //広告

    /**
     * siteUrl is set to the same value as httpHost in onCreate.
     */
    public static String httpHost, siteUrl, tokenUrl, basicAuthRealm, basicAuthUser, basicAuthPass;

    /**
     * Stay null until initApiVal copies them from a server response.
     */
    public static String optIntroMessage, optContactUrl, optInfoUrl, optKiyakuUrl, optFaqUrl, optPolicyUrl;
    public static String optEtcPageUrl, optEtcTopPageUrl, optEtcBottomPageUrl;
    public static String optEtcTopLeftPageUrl, optEtcTopRightPageUrl, optEtcBottomLeftPageUrl, optEtcBottomRightPageUrl;

    /**
     * Created lazily by getRequestQueue; cancelPendingRequests does nothing while it is still
     * null.
     */
    private RequestQueue mRequestQueue;
    public static final String VolleyTAG = "VolleyPatterns";    // Volley request tag

    /**
     * Returns the instance stored in onCreate, or null if onCreate has not run yet.
     */
    public static synchronized App getInstance() {
        return sAppInstance;
    }

    /**
     * Reads the file path column of the first row for a media URI; the cursor is closed in finally
     * whether or not the read succeeds.
     */
    public static String getPathFromUri(Context context, Uri uri){
        Cursor cursor=context.getContentResolver().query(uri,new String[]{MediaStore.Images.ImageColumns.DATA},null,null,null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads a static int field by name through reflection, for example getResId("noimg_white",
     * R.drawable.class) returns that drawable's ID; getInt ignores its argument for a static
     * field. Any failure, such as an unknown name, is rethrown as a RuntimeException naming the
     * field and the class.
     */
    public static int getResId( String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField( variableName );
            return idField.getInt( idField );
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + variableName + " / " + c, e);
        }
    }

    // ＧｌｉｄｅでWebから画像を非同期読み込み
    public static void imageLoader(String url, ImageView imageView) {
        // Sizes the request to the view's current width and height, which are 0 before the view is
        // laid out.
        RequestOptions options = new RequestOptions().override(imageView.getWidth(), imageView.getHeight());
        Glide.with(imageView.getContext()) // Activity Fragment Context
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.noimg_white)
                .into(imageView);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context exists, before onCreate
        // runs.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        com.safedk.android.utils.Logger.d("SafeDK|SafeDK: App> Ljp/co/melsavex/cocorostamp/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // Switches AsyncTask to serial execution before the rest of setup can start any task.
        custThread();

        // Only the first instance is kept; setMacAddress below reaches the context through
        // getInstance, so this assignment must come before it.
        if (sAppInstance == null) {
            sAppInstance = this;
        }
        FirebaseUtil.Initialize();

        this.registerActivityLifecycleCallbacks(new ActivityLifeCycleListener());

        isDebug = false;
        // The host comes from the cocorostamp.host system property, falling back to the built-in
        // URL when it is unset.
        httpHost = System.getProperty("cocorostamp.host", "http://stamp-server.example/cocorostamp");
        basicAuthRealm = "";
        basicAuthUser = "";
        basicAuthPass = "";
        siteUrl = httpHost;

        Logger.d( TAG, "app onCreate");

        // setMacAddress and setDeviceName must run before any call to addUrlParam, which encodes
        // their results.
        setBarAnima();
        setMacAddress();
        setDeviceName();

        // Set version keys
        versionCode = String.valueOf(31);
        versionName = "1.4.1";
        osApiLevel = String.valueOf(Build.VERSION.SDK_INT);
        osVersion  = String.valueOf(Build.VERSION.RELEASE);


        // Both the cached preferences and the single editor point to the default store; later
        // methods all write through this one editor.
        sharedPreferences = getSharedPreferences();
        sharedPreferencesEdit = getSharedPreferences().edit();

        // 起動回数を記録する
        int getCount =sharedPreferences.getInt("app_start_count", 0);
        // The pre-increment stores the new count, so a stored 4 becomes 5; commit writes
        // synchronously, so the log below already reads the new value.
        sharedPreferencesEdit.putInt("app_start_count", ++getCount);
        sharedPreferencesEdit.commit();
        Logger.d( TAG, "app_start_count:" + sharedPreferences.getInt("app_start_count", 0));

        WindowManager wm = (WindowManager) App.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE); //WINDOW表示関連サービスの取得
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        screenWidth =size.x;
        // The division is on ints before Math.round, so the result is truncated; a width of 1080
        // gives 950 / 4 = 237.
        stampSize = Math.round( (screenWidth - 130) /4 );

        // 広告
        adServer = FirebaseRemoteConfig.getInstance().getString("cocorostamp_ads_adserver");

        // Context in MyContext initialize
        MyContext.onCreateApplication(getApplicationContext());
    }

    /**
     * Shows the interstitial that setCurrentActivity loaded, on the activity held in weakActivity,
     * so setCurrentActivity must have run first.
     */
    protected void adDestroy() {
        AdsUtil.getInstance().interstitialShow(weakActivity.get(), "YOUR_AD_UNIT_ID");
    }

    /**
     * Looks up AsyncTask.setDefaultExecutor by reflection and sets SERIAL_EXECUTOR, so tasks
     * started with execute() run one at a time. Any failure, such as the method not being
     * reachable, is only logged and the executor stays unchanged.
     */
    public void custThread(){
        try {
            Method method = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
            method.invoke(null, AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Same as the two-argument form with no extra parameters.
     */
    public static String addUrlParam(String url){
        return  addUrlParam(url, null);
    }

    /**
     * Appends uid, appver and osver, then each extra key/value pair as given, before any fragment,
     * which is put back at the end. If encoding throws, for example while macAddress or deviceName
     * is still null, the exception is only logged and those three keys are not added.
     */
    public static String addUrlParam(String url, HashMap<String, String> urlStrParams){
        // for URI Fragment
        String[] fragmentCuts = new String[]{url, ""};
        // Cuts off the fragment first so the new parameters land in the query and not after '#';
        // "a?x=1#top" becomes "a?x=1" with fragment "top".
        int fragPos = url.indexOf("#");
        if( fragPos != -1 ){
            fragmentCuts[1] = url.substring( fragPos + 1 );
            url = url.substring(0, fragPos);
        }

        // urlのステータス取得
        String separator = "?";
        // Uses '&' when a query already exists, so "a?x=1" becomes "a?x=1&uid=..." while "a"
        // becomes "a?uid=...".
        if( url.contains("?" ) == true ){ separator = "&"; }

        try {
            // uid and osver are URL-encoded as UTF-8, while appver is the plain versionCode.
            url += separator + "uid" + "=" + URLEncoder.encode(macAddress, "UTF-8") + "&"
                    + "appver" + "=" + versionCode + "&"
                    + "osver" + "=" + URLEncoder.encode(deviceName, "UTF-8") ;
        }
        catch( Exception e ) {
            Logger.e(TAG, e.toString());
        }

        if( urlStrParams != null ) {
            StringBuilder sb = new StringBuilder(url);
            // Extra keys and values are appended without URL encoding, in the HashMap's iteration
            // order, which is not fixed.
            for (Map.Entry<String, String> entry : urlStrParams.entrySet()) {
                sb.append("&");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
            url = sb.toString();
        }
        // Puts the fragment back only if one was cut off; a URL ending in '#' keeps its empty
        // fragment.
        if (fragPos != -1) {
            url += "#" + fragmentCuts[1];
        }

        return url;
    }

    /**
     * Lists the asset directory and checks for an exact file name match.
     */
    public boolean checkIfInAssets( String dir, String fname ){
        AssetManager am = getAssets();
        List list = null;
        try {
            list = Arrays.asList(am.list(dir));
        } catch (IOException e){
            e.printStackTrace();
        }
        return list.contains( fname );
    }

    /**
     * Decodes an asset image; it returns null when opening or reading throws, because the
     * IOException is only printed.
     */
    public Bitmap getBitmap( String path ){
        Resources resources = getResources();
        AssetManager assets = resources.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream ims = assets.open(path);
            BufferedInputStream bs =new BufferedInputStream( ims );
            bitmap = BitmapFactory.decodeStream (bs);
            bs.close();
        } catch (IOException e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds the four shared bar animations: each fades alpha between 0.01 and 1 while moving 100
     * pixels on Y over 500 ms, the header above its place and the footer below it. Passing true
     * makes the child animations share the set's interpolator, and each call replaces the static
     * sets.
     */
    public static void setBarAnima(){

        // ヘッダバー出現用アニメ設定
        headerBarShowAniSet = new AnimationSet(true);
        AlphaAnimation alp1 = new AlphaAnimation(0.01f, 1.0f);// 徐々に明るくなる(alpha値が0.01f→1.0f)
        TranslateAnimation tra1 = new TranslateAnimation(0f, 0f, -100f, 0f);//Y座標を-100f→0にずらす
        headerBarShowAniSet.setDuration(500);
        headerBarShowAniSet.addAnimation(alp1);
        headerBarShowAniSet.addAnimation(tra1);

        // ヘッダバー消去用アニメ設定
        headerBarHideAniSet = new AnimationSet(true);
        AlphaAnimation alp2 = new AlphaAnimation(1.0f, 0.01f);// 徐々に暗くなる(alpha値が1.0f→0.01f)
        TranslateAnimation tra2 = new TranslateAnimation(0f, 0f, 0f, -100f);//Y座標を0→-100fにずらす
        headerBarHideAniSet.setDuration(500);
        headerBarHideAniSet.addAnimation(alp2);
        headerBarHideAniSet.addAnimation(tra2);

        // フッタバー出現用アニメ設定
        footerBarShowAniSet = new AnimationSet(true);
        AlphaAnimation alp3 = new AlphaAnimation(0.01f, 1.0f);// 徐々に明るくなる(alpha値が0.01f→1.0f)
        TranslateAnimation tra3 = new TranslateAnimation(0f, 0f, 100f, 0f);//Y座標を+100f→0にずらす
        footerBarShowAniSet.setDuration(500);
        footerBarShowAniSet.addAnimation(alp3);
        footerBarShowAniSet.addAnimation(tra3);

        // フッタバー消去用アニメ設定
        footerBarHideAniSet = new AnimationSet(true);
        AlphaAnimation alp4 = new AlphaAnimation(1.0f, 0.01f);// 徐々に暗くなる(alpha値が1.0f→0.01f)
        TranslateAnimation tra4 = new TranslateAnimation(0f, 0f, 0f, 100f);//Y座標を0→+100fにずらす
        footerBarHideAniSet.setDuration(500);
        footerBarHideAniSet.addAnimation(alp4);
        footerBarHideAniSet.addAnimation(tra4);

    }

    /**
     * Keeps both a strong and a weak reference to the activity, starts loading an interstitial for
     * it, then decides whether to show the rating prompt.
     */
    public void setCurrentActivity(Activity mCurrentActivity){
        this.currentActivity = mCurrentActivity;
        this.weakActivity = new WeakReference<>(currentActivity);
        AdsUtil.getInstance().interstitialLoad( this.weakActivity.get(), "YOUR_AD_UNIT_ID");

        showApriValuationConfirm();
    }

    /**
     * Relies on getInstance already being set, so it can only run after sAppInstance is assigned
     * in onCreate.
     */
    public static void setMacAddress(){
        macAddress = Util.createEncryptKey(Util.getMacAddressNoThread(App.getInstance().getApplicationContext()));
    }

    /**
     * Builds one description string such as
     * "aVer:<release>,maker:<maker>,brand:<brand>,product:<product>,model:<model>", which
     * addUrlParam sends as osver.
     */
    public void setDeviceName(){

        String deviceMaker = Build.MANUFACTURER;    //製造メーカー名を取得
        String deviceBrand = Build.BRAND;           //ブランド名を取得
        String deviceProduct = Build.PRODUCT;       //製造データ名を取得
        String deviceModel = Build.MODEL;           //型名を取得
        String deviceInfo = "aVer:" + Build.VERSION.RELEASE + ",maker:" + deviceMaker
                + ",brand:" + deviceBrand + ",product:" + deviceProduct + ",model:" + deviceModel;
        deviceName = deviceInfo;
    }

    /**
     * Copies page URLs, the intro text and the token URL from a parsed server response into static
     * fields as they are, so a field missing from the response leaves its static null.
     */
    public static void initApiVal(ApriStartResponse response){

        optContactUrl = response.getContactUrl();
        optInfoUrl = response.getInfoUrl();
        optIntroMessage = response.getIntroMessage();
        optKiyakuUrl = response.getKiyakuUrl();
        optFaqUrl = response.getFaqUrl();
        optPolicyUrl = response.getPolicyUrl();

        optEtcPageUrl = response.etcPageUrl;
        optEtcTopPageUrl = response.etcTopPageUrl;
        optEtcBottomPageUrl = response.etcBottomPageUrl;
        optEtcTopLeftPageUrl = response.etcTopLeftPageUrl;
        optEtcTopRightPageUrl = response.etcTopRightPageUrl;
        optEtcBottomLeftPageUrl = response.etcBottomLeftPageUrl;
        optEtcBottomRightPageUrl = response.etcBottomRightPageUrl;


        tokenUrl = response.getTokenSaveUrl();
    }


    /**
     * Decides from the stored app_valuation value: a negative value means the user already
     * answered (-1 yes, -2 no) and the prompt never shows again. 0 means this is the first check,
     * so the current time is stored and nothing is shown. A positive value is the time of that
     * first check or of the last "later", and the dialog appears only after 24 hours; a stored
     * 1,000,000 ms shows from a current time of 87,400,000 ms on.
     */
    private void showApriValuationConfirm() {

        long currentTime = System.currentTimeMillis();
        long timeStamp = sharedPreferences.getLong("app_valuation", 0);
        // マイナス値を評価済みとする
        if (timeStamp < 0) {
            return;
        }

        // 0の場合、一旦現在の時間をストレージに保持しreturnする
        else if (timeStamp == 0) {
            sharedPreferencesEdit.putLong("app_valuation", currentTime);
            sharedPreferencesEdit.commit();

            return;
        }

        // プラス値の場合、現在の保存時間から24時間経過するまでは表示させない
        else if (timeStamp > 0) {
            if ((currentTime - timeStamp) < APRI_VALU_TIME) {
                return;
            }
        }


        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
        alertDialogBuilder.setTitle(getResources().getString(R.string.title_advice));
        alertDialogBuilder.setMessage(getResources().getString(R.string.message_advice));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_advice_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.url_advice)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     // currentActivityがない場面でのインテント作成時に必要、タスクを維持したままintent
                App.currentActivity.startActivity(intent);
                // -1 records acceptance, so the prompt never returns.
                sharedPreferencesEdit.putLong("app_valuation", -1L);
                sharedPreferencesEdit.commit();
            }
        });
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.button_advice_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // -2 records refusal, so the prompt never returns.
                sharedPreferencesEdit.putLong("app_valuation", -2L);
                sharedPreferencesEdit.commit();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.button_advice_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                long nowTime = System.currentTimeMillis();
                // Storing the current time restarts the 24-hour wait.
                sharedPreferencesEdit.putLong("app_valuation", nowTime);
                sharedPreferencesEdit.commit();
            }
        });
        // Cancelling with back or an outside touch writes nothing, so the prompt shows again on
        // the next setCurrentActivity call.
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns the default preferences of the application context, the same store that onCreate
     * caches in sharedPreferences.
     */
    public SharedPreferences getSharedPreferences( ){
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }


    /**
     * Add Volley Request to RequestQueue
     *
     * @param req : request
     * @param tag : tag
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to VolleyTAG, so cancelPendingRequests(VolleyTAG) also
        // cancels such requests.
        req.setTag(TextUtils.isEmpty(tag) ? VolleyTAG : tag);
        Logger.d("Adding request to queue: %s", req.getUrl());
        // getRequestQueue creates the queue on first use.
        getRequestQueue().add(req);
    }

    /**
     * Add Volley Request to RequestQueue
     *
     * @param req : request
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(VolleyTAG);
        Logger.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }


    /**
         * Cancel pending Volley Requests
         *
         * @param tag : tag
         */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Get Volley RequestQueue
     *
     * @return : RequestQueue
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }


    /**
     * On Android 10 and newer, inserts a pending MediaStore row, writes the bitmap as JPEG at
     * quality 100, clears the pending flag and returns the path looked up from the new URI. Older
     * versions write a JPEG at quality 90 under the package-named img folder on external storage
     * and return that file's path.
     */
    public String saveBitmapToSd(Activity activity, Bitmap b, String imgName ) {

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){

            ContentValues contentValues = new ContentValues();
            // IS_PENDING 1 hides the row from other apps until the write is done and the flag is
            // reset to 0 below.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            String[] spImgName = imgName.split("/");
            // "/img/cat/01.jpeg" splits into "", "img", "cat" and "01.jpeg", giving the display
            // name 01.jpeg and, on the next line, the folder Pictures/cocorostamp/cat/.
            imgName=  spImgName.length > 0 ? spImgName[spImgName.length-1] : "cocorostamp.jpeg";
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imgName);
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/"+ "cocorostamp" + "/" + spImgName[2] + "/");

            ContentResolver resolver = activity.getContentResolver();

            Uri uri = resolver.insert( MediaStore.Images.Media.getContentUri("external_primary"), contentValues);
            OutputStream outputStream;
            try {
                outputStream = getContentResolver().openOutputStream(uri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Compresses into memory first, then writes the whole byte array to the MediaStore
                // stream.
                b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                outputStream.write(baos.toByteArray());
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseUtil.sendCrashReport(e);
            }

            // Everything has been written to the file, so remove the pending
            // flag and update the item.
            contentValues.clear();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            try {
                // Clears the pending flag so the saved image becomes visible to other apps.
                resolver.update(uri, contentValues, null, null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FirebaseUtil.sendCrashReport(e);
            }

            return getPathFromUri(activity, uri);


        }else{

            File sdcard = Environment.getExternalStorageDirectory();
            String picDir = "/"+activity.getPackageName()+"/img/";
            File outFile = new File(sdcard + picDir + imgName);
            File dir = new File(outFile.getPath());
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            // A file with the same name is deleted first, so the new image replaces it.
            if (outFile.exists()) {
                outFile.delete();
            }

            try {
                FileOutputStream outStream = new FileOutputStream( outFile );
                b.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return outFile.toString();
        }

    }

    /**
     * Adds a row after the grid's current cells that spans all its columns and holds the current
     * screen's banner from AdsUtil. There is one banner per screen, so each call moves it into the
     * newest row and the rows added before stay empty.
     */
    public void add4IconViewForGridLayout(GridLayout gridLayout) {
        LinearLayout adRow = new LinearLayout(gridLayout.getContext());
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, gridLayout.getColumnCount(), GridLayout.FILL));
        gridLayout.addView(adRow, params);
        AdsUtil.getInstance().setLayoutBanner(adRow, AdsUtil.getInstance().getAdView(App.currentActivity, "banner"));
    }

    /**
     * Only onActivityCreated does any work: it gets the FirebaseAnalytics instance for each new
     * activity, and the other callbacks are empty.
     */
    private static class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            FirebaseAnalytics.getInstance(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}

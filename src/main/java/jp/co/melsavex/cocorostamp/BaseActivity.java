/*
 * Base class for the app's screens. onCreate inflates the layout each subclass returns from
 * getLayoutResourceId, registers the screen with the App singleton and keeps a weak static
 * reference to the newest instance. On the home layout, back must be pressed twice within two
 * seconds; it then shows a ready interstitial, or otherwise releases ads and calls finishAffinity.
 * Other layouts use the default back handling. onResume opens a rich URL carried by the launch
 * intent once. Subclasses must call super.onCreate before looking up views, because the content
 * view is set there.
 */
package jp.co.melsavex.cocorostamp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.ads.MaxInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.Logger;
import jp.co.melsavex.cocorostamp.util.Util;

public abstract class BaseActivity extends AppCompatActivity {
    static final String TAG = "BaseActivity";
    static Boolean hasAdd = false;
    static ArrayList<View> adFViewList;
    static ArrayList<View> adFooterViewList;
    static ArrayList<View> adGViewList;
    static ArrayList<View> adIcon4ViewList;
    static ArrayList<View> adIconAdrViewList;
    static int adCnt = 4;
    /**
     * Weak, so this static does not keep a finished screen alive. It is reset on each onCreate, so
     * it points at the most recently created screen, which is the one the interstitial is shown
     * over.
     */
    public static WeakReference<Activity> weakActivity;
    App app;
    private long back_pressed_time;

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        if (getLayoutResourceId() == R.layout.activity_home) {
            // back_pressed_time starts at 0, so the first press shows the toast. For example, a
            // press at 10000 ms then another at 11500 ms gives 12000 > 11500 and exits, while a
            // second press at 12500 shows the toast again and restarts the two-second window.
            if (back_pressed_time + 2000 > System.currentTimeMillis()) {
                if(AdsUtil.getInstance().getInterstitial("YOUR_INTERSTITIAL_AD_UNIT_ID") != null &&
                    ((MaxInterstitialAd) AdsUtil.getInstance().getInterstitial("YOUR_INTERSTITIAL_AD_UNIT_ID")).isReady()){
                    AdsUtil.getInstance().interstitialShow(weakActivity.get(),"YOUR_INTERSTITIAL_AD_UNIT_ID");
                } else {
                    AdsUtil.getInstance().finishTaskAdsDisposal();
                    finishAffinity();
                }
            } else {
                Toast.makeText(this, "もう一度押すとアプリが終了します", Toast.LENGTH_SHORT).show();
                back_pressed_time = System.currentTimeMillis();
            }
        } else {
            super.onBackPressed();
        }
    }

    protected abstract int getLayoutResourceId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        setContentView(getLayoutResourceId());
        app = App.getInstance();
        app.custThread();
        app.setCurrentActivity(this);
        weakActivity = new WeakReference<>(this);

    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        app.adDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
        // Repeated here for a screen returned to, so it becomes current again. A screen just
        // created is current already, and a second call would show the rating prompt twice.
        if (App.currentActivity != this) {
            app.setCurrentActivity(this);
        }
        if(getLayoutResourceId() == R.layout.activity_home){
            String richUrl = getIntent().getStringExtra("com.nifcloud.mbaas.RichUrl");
            // 通知にリッチURLが設定されている場合はブラウザを開く
            if (richUrl != null) {
                Util.openUrlWebBrowser(this, richUrl, true);
                // Removed so a later resume with the same intent does not open the page again.
                getIntent().removeExtra("com.nifcloud.mbaas.RichUrl");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
        AdsUtil.getInstance().onStopMaxAdView();
    }


}

/*
 * Splash screen. onCreate starts ad initialisation on a separate thread, requests the start-up
 * API, whose parsed reply goes to App.initApiVal, and schedules a move to the next screen after
 * AUTO_HIDE_DELAY_MILLIS. The timer does not wait for the API, so the next screen can open before
 * the reply arrives or without it. The next screen is the tutorial until the noShowTutorial
 * preference is set, and HomeActivity after that.
 */
package jp.co.melsavex.cocorostamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.Gson;

import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.Logger;

import org.json.JSONObject;

public class StartActivity extends BaseActivity {


    /**
     * Delay in milliseconds before moving on to the next screen.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Services接続設定のrequest code
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String TAG = StartActivity.class.getSimpleName();

    /**
     * Owns the delayed switch so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_start;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AdsUtil.getInstance().adsInit(weakActivity.get());
            }
        }).start();

        loadApriStartApi();

        // Move on to the next screen after a short delay, unless this screen is closed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toNextAct();
            }
        }, AUTO_HIDE_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending callback stops toNextAct from starting a screen after this one is
        // closed, for example by Back within the 3 seconds.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void toNextAct() {

        Intent intent;

        // The preference defaults to false, so the tutorial shows until TutorialActivity stores
        // true on its last page.
        if (!App.sharedPreferences.getBoolean("noShowTutorial", false)) {
            intent = new Intent(StartActivity.this, TutorialActivity.class);
        } else {
            intent = new Intent(StartActivity.this, HomeActivity.class);
        }

        if (getIntent().getExtras() != null) {
            Bundle bundle = new Bundle();
            // Launch extras are passed unchanged to whichever screen opens.
            intent.putExtras(this.getIntent().getExtras());
        }
        // Together with finish() below, these flags mean Back from the next screen does not return
        // to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
        finish();
    }


    /**
     * Network and parse errors are only logged, and App.initApiVal is then not called, so App
     * keeps its earlier values.
     */
    public void loadApriStartApi() {
        String url = App.addUrlParam(App.httpHost + "/app/apri_start.php");
        Logger.d(TAG, "apri start url:" + url);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String jobj = response.toString();
                            Logger.d(TAG, " appri start respon:" + jobj);
                            App.initApiVal(new Gson().fromJson(jobj, ApriStartResponse.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() { // handle errors
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Error: ", error.getMessage());
                    }
                });

        app.addToRequestQueue(jsonObjRequest); // add the request object to the queue to be executed
    }

    /**
     * Starts the given activity after logging a fixed message; a null intent is ignored.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


}

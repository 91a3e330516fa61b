/*
 * Shows one special. onCreate fetches the special's header item, and that reply requests page 1 of
 * its stamp list. Each list page adds thumbnails to the grid, from bundled assets when present and
 * otherwise over HTTP. Reaching the bottom of the scroll view requests the next page, with
 * listResData.pagePoint serving both as the shown page and as a pending-request flag. The download
 * button asks for confirmation, shows a rewarded ad (or an interstitial after repeated load
 * failures) and then saves every stamp in stampItemList, counting replies down with saveCnt. The
 * footer bar hides while a finger drags the scroll view and returns on other touch actions.
 */
package jp.co.melsavex.cocorostamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.DialogManager;
import jp.co.melsavex.cocorostamp.util.Logger;

import org.json.JSONObject;

public class SpecialActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = SpecialActivity.class.getSimpleName();
    public static Class<?> backCls;

    /**
     * Count of stamp image replies still expected during a bulk save; it is set from
     * stampItemList.size() when the user confirms the download.
     */
    private int saveCnt = 0;

    private SozaiItem sozaiItem;

    private InteractiveScrollView mScrollView;
    public RelativeLayout mHeaderBar, mFooterBar;

    private ImageView btnBack, ivSozaiImage;
    private TextView tvTitle, tvCaption;
    private ImageView ivDown;

    private GridLayout mSeriesGridLayout;

    /**
     * Whether the last touch event seen by onTouch was ACTION_MOVE; it starts false, so the first
     * drag hides the footer.
     */
    Boolean isTouch = false;

    /**
     * Read in onCreate and again for every later page, so it has to be assigned before this
     * activity is started.
     */
    public static String sSpecialId;
    /**
     * Set to the tapped thumbnail's id and copied into SozaiActivity.sSozaiId before the screen
     * switches.
     */
    public static String sSozaiId;

    /**
     * Latest list page reply; it stays null until page 1 parses, which keeps the bottom listener
     * idle.
     */
    private SozaiListResData listResData;
    /**
     * Items of the most recent page only; setGridViewStamp adds views just for these, so
     * thumbnails from earlier pages stay in the grid.
     */
    private SozaiItem[] sozaiItemList;
    /**
     * Items of every page loaded so far, recreated on page 1 and used as the bulk-save list; null
     * before page 1 arrives.
     */
    private ArrayList<SozaiItem> stampItemList;

    /**
     * Kept in a field so the listener callbacks can show or reload the ad; every path that goes on
     * to saving clears it.
     */
    private MaxRewardedAd mRewardedAdMax;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_special;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        //特集ID
        loadSpecialDataFromApi(sSpecialId);
        AdsUtil.getInstance().interstitialLoad(App.currentActivity, "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.rmDialog();
    }


    /**
     * Looks up the views, makes this activity the click listener for back, download and footer,
     * and the touch listener for the scroll view.
     */
    private void initView() {
        mScrollView = findViewById(R.id.special_scrollview);
        mHeaderBar = findViewById(R.id.special_header_bar);
        mFooterBar = findViewById(R.id.special_footer_bar);

        btnBack = findViewById(R.id.special_home_back);
        tvTitle = findViewById(R.id.special_title);
        tvCaption = findViewById(R.id.special_caption);

        ivSozaiImage = findViewById(R.id.special_image);
        ivDown = findViewById(R.id.special_btn_down);
        mSeriesGridLayout = findViewById(R.id.special_series_layout);

        btnBack.setOnClickListener(this);
        ivDown.setOnClickListener(this);
        mScrollView.setOnTouchListener(this);
        mFooterBar.setOnClickListener(this);

        mScrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Loads the next page only while pagePoint is between 0 and totalPage, exclusive.
                // pagePoint is the page the last list response answered, and 0 while the next page
                // is on its way. With 3 pages, page 2 requests page 3, and page 3 requests nothing
                // more. Before page 1 has arrived nothing is requested.
                if (listResData != null && listResData.pagePoint > 0 && listResData.pagePoint < listResData.totalPage) {
                    loadSozaiListFromApi(listResData.pagePoint + 1, sSpecialId);
                    // Cleared after queuing, so further bottom events during the request fail the
                    // pagePoint > 0 check; the list reply or its error handler sets it again.
                    listResData.pagePoint = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
            this.overridePendingTransition(R.anim.back_in, R.anim.back_out);
            finish();
        }

        if (v == mFooterBar) {
            Intent intent = new Intent();
            intent.setClass(this, FavoriteActivity.class);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, intent);
            this.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        }

        if (v == ivDown) {
            specialStampDown();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isMove = (event.getAction() == MotionEvent.ACTION_MOVE) ? true : false;
        if (isMove != isTouch) {
            setFooterButtonAnima(!isMove);
            isTouch = isMove;
        }
        return false;
    }

    public void setFooterButtonAnima(Boolean isShow) {
        // The isShown checks keep an animation from restarting when the footer is already in the
        // wanted state.
        if (isShow && !mFooterBar.isShown()) {
            mFooterBar.startAnimation(App.footerBarShowAniSet);
            mFooterBar.setVisibility(View.VISIBLE);
        } else if (!isShow && mFooterBar.isShown()) {
            mFooterBar.startAnimation(App.footerBarHideAniSet);
            mFooterBar.setVisibility(View.GONE);
        }
    }

    private void addStampItemList(SozaiItem[] sozaiItemList) {
        stampItemList.addAll(Arrays.asList(sozaiItemList));
    }

    /**
     * Appends one tappable thumbnail for each item of the latest page; pg is used only to add the
     * rectangle banner once the last page is in.
     */
    private void setGridViewStamp(final int pg) {
        int i = 0;
        for (final SozaiItem item : sozaiItemList) {
            i++;
            ImageView iv = new ImageView(this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.height = App.stampSize;
            lp.width = App.stampSize;
            lp.setMargins(10, 10, 10, 10);
            iv.setLayoutParams(lp);

            String url = item.getImg();
            // The file name after the last slash and characters 7 to 12 of the path select a
            // bundled thumbnail under imgs/stampthumbnail. A path shorter than 13 characters
            // throws here, which the list reply's catch logs.
            String imgName = url.substring(url.lastIndexOf("/") + 1);
            String dirNum = url.substring(7, 13);

            if (App.getInstance().checkIfInAssets("imgs/stampthumbnail/" + dirNum, imgName)) {
                iv.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/" + dirNum + "/" + imgName));
            } else {
                App.imageLoader(App.httpHost + item.getImg(), iv);
            }

            mSeriesGridLayout.addView(iv);
            // Tapping opens SozaiActivity for this item, records this class as its backCls and
            // finishes this screen.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sSozaiId = item.getId();
                    Intent intent = new Intent();
                    intent.setClass(SpecialActivity.this, SozaiActivity.class);
                    SozaiActivity.sSozaiId = sSozaiId;

                    SozaiActivity.backCls = SpecialActivity.class;
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(SpecialActivity.this, intent);
                    SpecialActivity.this.overridePendingTransition(R.anim.next_in, R.anim.next_out);
                    finish();
                }
            });

            // After every 16th thumbnail of the page (i = 16, 32, ...) the grid is passed to
            // app.add4IconViewForGridLayout. i restarts at 0 for each page, so a page of 20 items
            // triggers it once.
            if (i > 0 && i % 16 == 0) {
                app.add4IconViewForGridLayout(mSeriesGridLayout);
            }
        }
        // Equality with totalPage marks the last page; when there is only one page, the banner
        // follows page 1 directly.
        if (pg == listResData.totalPage) {
            ViewGroup adsBanner = findViewById(R.id.big_ad_view);
            AdsUtil.getInstance().setLayoutBanner(
                    adsBanner,
                    AdsUtil.getInstance().getAdView(
                            App.currentActivity,
                            "rectangle"));
        }
    }

    /**
     * Fills the header image, title and caption from sozaiItem, which loadSpecialDataFromApi sets
     * before page 1 is requested; a null item throws here and ends in the list reply's catch.
     */
    private void setSozaiInfo() {

        String url = sozaiItem.getImg();
        String imgName = url.substring(url.lastIndexOf("/") + 1);
        String dirNum = url.substring(7, 13);

        if (App.getInstance().checkIfInAssets("imgs/stampthumbnail/" + dirNum, imgName)) {
            ivSozaiImage.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/" + dirNum + "/" + imgName));
        } else {
            App.imageLoader(App.httpHost + sozaiItem.getImg(), ivSozaiImage);
        }
        tvTitle.setText(sozaiItem.getName());
        tvCaption.setText(sozaiItem.getCaption());
        mSeriesGridLayout.removeAllViews();
    }

    /**
     * API
     */
    private void loadSozaiListFromApi(final int pg, final String specialId) {
        String url = App.addUrlParam(App.httpHost + "/app/get_sozai_list.php?kubun=2&special_id=" + specialId + "&pg=" + pg);

        Logger.d(TAG, "get_sozai get_sozai_list:" + url);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String jobj = response.toString();
                            Logger.d(TAG, " get_sozai_list data:" + jobj);
                            listResData = new Gson().fromJson(jobj, SozaiListResData.class);
                            // Each page replaces listResData, so totalPage always comes from the
                            // latest reply.
                            listResData.pagePoint = pg;
                            sozaiItemList = listResData.getSozaiItemList();

                            // Page 1 clears the grid and starts a new stampItemList before items
                            // are added; later pages only append to both.
                            if (pg == 1) {
                                setSozaiInfo();
                                mSeriesGridLayout.removeAllViews();
                                stampItemList = new ArrayList<>();
                            }
                            addStampItemList(sozaiItemList);
                            setGridViewStamp(pg);
                        } catch (Exception e) { // caught while parsing the response
                            Logger.e(TAG, "respon:" + response.toString());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() { // handle errors
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Error: ", error.getMessage());
                        // A later page can be asked for again.
                        if (pg > 1) {
                            // A failed page 3 puts pagePoint back to 2, so the next bottom event
                            // asks for page 3 again; a failed page 1 leaves listResData as it was,
                            // null on a first load.
                            listResData.pagePoint = pg - 1;
                        }
                    }
                });

        app.addToRequestQueue(jsonObjRequest); // add the request object to the queue to be executed
    }

    /**
     * API
     */
    private void loadSpecialDataFromApi(final String specialId) {
        String url = App.addUrlParam(App.httpHost + "/app/get_special.php?special_id=" + specialId);
        Logger.d(TAG, "get_sozai url:" + url);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String jobj = response.toString();
                            Logger.d(TAG, "  get_sozai data:" + jobj);

                            SozaiResData resData = new Gson().fromJson(jobj, SozaiResData.class);
                            sozaiItem = resData.getSozaiItem();
                            loadSozaiListFromApi(1, specialId);
                        } catch (Exception e) { // caught while parsing the response
                            Logger.e(TAG, "respon:" + response.toString());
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
     * Asks for confirmation first; only the positive button starts the ad-then-save flow, and the
     * negative button just closes the dialog.
     */
    private void specialStampDown() {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.special_down_msg))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Nothing to save before page 1 of the special has loaded.
                        if (stampItemList == null) {
                            Toast.makeText(SpecialActivity.this, "失敗しました。再度お試しください。", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // saveCnt holds the number of images to save. Each answer decrements it, and
                        // the one seen at 1 ends the flow.
                        saveCnt = stampItemList.size();
                        // The progress dialog stays up through ad loading and retries. onAdLoaded
                        // removes it before showing the ad, and when no ad is shown the last save
                        // reply removes it.
                        DialogManager.dispDialog(SpecialActivity.this);

                        //広告
                        final int[] retryAttempt = new int[1];
                        //リワード広告ロード
                        mRewardedAdMax = MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", SpecialActivity.this);
                        // A one-element array holds the retry count because the anonymous listener
                        // cannot reassign a local variable.
                        mRewardedAdMax.setListener(new MaxRewardedAdListener() {
                            @Override
                            public void onAdLoaded(MaxAd ad) {
                                retryAttempt[0] = 0;
                                DialogManager.rmDialog();
                                mRewardedAdMax.showAd();
                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                // Saving goes ahead as when the ad is closed.
                                mRewardedAdMax = null;
                                saveSpecialStamps();
                            }

                            @Override
                            public void onAdClicked(MaxAd ad) {
                            }

                            @Override
                            public void onAdHidden(MaxAd ad) {
                                mRewardedAdMax = null;
                                saveSpecialStamps();
                            }

                            @Override
                            public void onAdDisplayed(MaxAd ad) {
                            }

                            @Override
                            public void onAdLoadFailed(final String adUnitId, MaxError error) {
                                // Rewarded ad failed to load; try loading it again.
                                retryAttempt[0]++;
                                // Retry with exponentially higher delays up to a maximum delay (in milliseconds)
                                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt[0])));
                                // Failures 1 to 5 retry after 2, 4, 8, 16 and 32 seconds; the
                                // sixth failure gives up, shows the interstitial and saves anyway.
                                if (retryAttempt[0] <= 5) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRewardedAdMax.loadAd();
                                        }
                                    }, delayMillis);
                                } else {
                                    retryAttempt[0] = 0;
                                    mRewardedAdMax = null;
                                    AdsUtil.getInstance().interstitialShow(weakActivity.get(), "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
                                    saveSpecialStamps();
                                }
                            }

                            @Override
                            public void onRewardedVideoStarted(MaxAd ad) {
                            }

                            @Override
                            public void onRewardedVideoCompleted(MaxAd ad) {
                            }

                            @Override
                            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                            }
                        });
                        mRewardedAdMax.loadAd();
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }


    /**
     * Queues one image request per collected stamp with maxWidth and maxHeight 0, so Volley does
     * no downscaling. Every reply, success or error, runs the shared saveCnt countdown.
     */
    private void saveSpecialStamps() {
        for (final SozaiItem item : stampItemList) {
            ImageRequest request = new ImageRequest(App.httpHost + item.getImg(),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            // The saved file's path is passed to the media scanner so it gets
                            // indexed by the media store.
                            String path = app.saveBitmapToSd(SpecialActivity.this, bitmap, item.getImg());
                            galleryAddPic(path);
                            Logger.d(TAG, "seriesSaveCnt:" + saveCnt);
                            // With 3 stamps, the first two replies take saveCnt from 3 to 1 and
                            // the third, seeing 1, ends the flow; the count stays at 1 rather than
                            // reaching 0.
                            if (saveCnt == 1) {


                                DialogManager.rmDialog();
                                Toast.makeText(SpecialActivity.this, "特集一括携帯端末に保存しました", Toast.LENGTH_SHORT).show();

                            } else {
                                saveCnt--;
                            }

                        }
                    }, 0, 0, null, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed stamp is reported and counted like a saved one.
                            Logger.e("Error: ", error.getMessage());
                            Toast.makeText(SpecialActivity.this, "失敗しました。再度お試しください。", Toast.LENGTH_SHORT).show();
                            // An error on the last reply closes the dialog without the success
                            // toast.
                            if (saveCnt == 1) {
                                DialogManager.rmDialog();
                            } else {
                                saveCnt--;
                            }
                        }
                    });
            app.addToRequestQueue(request);
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri for the saved path.
     */
    private void galleryAddPic(String mCurrentPhotoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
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

/*
 * Shows one stamp series: its header item, then its stamps in a grid that loads page by page, plus
 * a button that saves every loaded stamp image to the device after a rewarded ad. onCreate fetches
 * the series record, and that response stores sozaiItem and then asks for page 1. Each page
 * response replaces listResData, appends to stampItemList and adds thumbnails to the grid.
 * Reaching the bottom of the InteractiveScrollView requests the next page, with
 * listResData.pagePoint guarding against duplicate or out-of-range requests. The series arrives
 * through the static sSeriesId, and a tapped stamp's id is passed to SozaiActivity the same way.
 */
package jp.co.melsavex.cocorostamp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

/**
 * Acts as click listener for the back button, footer bar and download button, and as touch
 * listener for the scroll view so the footer can hide while the user drags.
 */
public class SeriesActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = SeriesActivity.class.getSimpleName();
    /**
     * Set to the tapped stamp's id just before SozaiActivity is started.
     */
    public static String sSozaiId;
    /**
     * Series to show. onCreate and every later page request read it, so it must be set before this
     * activity starts.
     */
    public static String sSeriesId;
    public static Class<?> backCls;
    private ImageView btnBack;
    private ImageView ivSozaiImage;
    private ImageView ivSeriesDown;
    private TextView tvTitle;
    private TextView tvCaption;
    public RelativeLayout mFooterBar;
    public RelativeLayout mHeaderBar;
    private InteractiveScrollView mScrollView;
    private GridLayout mSeriesGridLayout;
    /**
     * Number of stamps still awaiting an answer during a bulk save; saveSeriesStamps counts it
     * down.
     */
    private int seriesSaveCnt = 0;

    /**
     * Most recent page response. Its totalPage bounds paging, and its pagePoint works as the
     * paging lock.
     */
    private SozaiListResData listResData;
    private SozaiItem sozaiItem;
    /**
     * Every stamp loaded so far across pages. It stays null until page 1 arrives and is recreated
     * on each page-1 response.
     */
    private ArrayList<SozaiItem> stampItemList;
    /**
     * Stamps of the most recent page only; setGridViewStamp draws from this array.
     */
    private SozaiItem[] sozaiItemList;

    private MaxRewardedAd mRewardedAdMax;

    /**
     * Whether the last touch event was a move, so the footer animates only when that state
     * changes.
     */
    Boolean isTouch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before any request is sent, since the response handlers draw into
        // them.
        initView();
        loadSeriesDataFromApi(sSeriesId);

        // Requests the same interstitial unit that the save flow shows if the rewarded ad keeps
        // failing to load.
        AdsUtil.getInstance().interstitialLoad(App.currentActivity, "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_series;
    }

    private void addStampItemList(SozaiItem[] list) {
        // Appends in page order. stampItemList must already exist, which the page-1 response
        // ensures.
        this.stampItemList.addAll(Arrays.asList(list));
    }

    private void initView() {
        mScrollView = findViewById(R.id.series_scrollview);
        mHeaderBar = findViewById(R.id.series_header_bar);
        mFooterBar = findViewById(R.id.series_footer_bar);

        btnBack = findViewById(R.id.series_home_back);
        tvTitle = findViewById(R.id.series_title);
        tvCaption = findViewById(R.id.series_caption);
        ivSozaiImage = findViewById(R.id.series_image);
        ivSeriesDown = findViewById(R.id.series_btn_down);
        mSeriesGridLayout = findViewById(R.id.series_sozai_layout);

        btnBack.setOnClickListener(this);
        ivSeriesDown.setOnClickListener(this);

        // Dragging the scroll view hides the footer through onTouch.
        mScrollView.setOnTouchListener(this);
        mFooterBar.setOnClickListener(this);

        mScrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // pagePoint is the last page handled, and 0 while the next page is on its way. The
                // next page is requested only while it lies between 1 and totalPage - 1, so nothing
                // is loaded past the last page, nor before page 1 has arrived.
                if (listResData != null && listResData.pagePoint > 0 && listResData.pagePoint < listResData.totalPage) {
                    loadSozaiListFromApi(listResData.pagePoint + 1, sSeriesId);
                    listResData.pagePoint = 0;
                }
            }
        });
    }

    private void loadSeriesDataFromApi(String id) {
        String url = App.addUrlParam(App.httpHost + "/app/get_series.php?series_id=" + id);
        Logger.d(TAG, "get_sozai url:" + url);
        // Copied into a final local so the anonymous listener can pass it on to the page-1
        // request.
        final String seriesId = id;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String data = response.toString();
                            Logger.d(TAG, "  get_sozai data:" + data);
                            Gson gson = new Gson();
                            SozaiResData sozaiResData = gson.fromJson(data, SozaiResData.class);
                            // sozaiItem is stored before page 1 is requested, so setSozaiInfo in
                            // that page's response always finds it.
                            sozaiItem = sozaiResData.getSozaiItem();

                            loadSozaiListFromApi(1, seriesId);
                        } catch (Exception e) {
                            Logger.e(TAG, "respon:" + response.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
            }
        });
        app.addToRequestQueue(jsonRequest);
    }

    private void loadSozaiListFromApi(int pg, String id) {
        String url = App.addUrlParam(App.httpHost + "/app/get_sozai_list.php?kubun=" + 1 + "&series_id=" + id + "&pg=" + pg);
        // The final copy lets the response handlers tell page 1 from later pages and restore
        // pagePoint on error.
        final int page = pg;
        Logger.d(TAG, "get_sozai get_sozai_list:" + url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String data = response.toString();
                            Logger.d(TAG, " get_sozai_list data:" + data);
                            Gson gson = new Gson();
                            // Each page replaces the whole response object, so totalPage always
                            // comes from the latest page.
                            listResData = gson.fromJson(data, SozaiListResData.class);
                            // Recording the page reopens paging after the bottom listener set
                            // pagePoint to 0.
                            listResData.pagePoint = page;
                            sozaiItemList = listResData.getSozaiItemList();

                            // Page 1 starts over: the header is filled, the grid is emptied and
                            // the stamp list is reset before this page is appended.
                            if (page == 1) {
                                setSozaiInfo();
                                mSeriesGridLayout.removeAllViews();
                                stampItemList = new ArrayList<>();
                            }
                            addStampItemList(sozaiItemList);
                            setGridViewStamp(page);
                        } catch (Exception e) {
                            Logger.e(TAG, "respon:" + response.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
                // A later page can be asked for again.
                if (page > 1) {
                    listResData.pagePoint = page - 1;
                }
            }
        });
        app.addToRequestQueue(jsonRequest);
    }

    /**
     * Saves every stamp with a non-empty image path. seriesSaveCnt starts at the list size and
     * counts down once per skipped stamp and per answer. The answer that finds it at 1 closes the
     * progress dialog.
     */
    private void saveSeriesStamps() {
        // Every image request is queued inside this loop before any answer is delivered on the
        // main thread, so skipped stamps have already lowered seriesSaveCnt before the first
        // answer checks it.
        for (final SozaiItem item : stampItemList) {
            if (!TextUtils.isEmpty(item.getImg())) {
                // Width and height limits of 0 let Volley decode each image at full size.
                ImageRequest imageRequest = new ImageRequest(App.httpHost + item.getImg(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                // The file name is derived from the image path, and the saved file
                                // is then handed to the media scanner.
                                String pathName = app.saveBitmapToSd(SeriesActivity.this, bitmap, item.getImg());
                                galleryAddPic(pathName);
                                Logger.d(TAG, "seriesSaveCnt:" + seriesSaveCnt);
                                // For 3 stamps with one empty path, the count starts at 3 and the
                                // skip makes it 2. The first answer sees 2 and lowers it to 1, and
                                // the second sees 1 and closes the dialog with the success toast.
                                if (seriesSaveCnt == 1) {
                                    DialogManager.rmDialog();
                                    Toast.makeText(SeriesActivity.this, "シリーズ一括携帯端末に保存しました", Toast.LENGTH_SHORT).show();
                                } else {
                                    seriesSaveCnt--;
                                }
                            }
                        }, 0, 0, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed stamp is reported and counted like a saved one.
                                Logger.e("Error: ", error.getMessage());
                                Toast.makeText(SeriesActivity.this, "失敗しました。再度お試しください。", Toast.LENGTH_SHORT).show();
                                if (seriesSaveCnt == 1) {
                                    DialogManager.rmDialog();
                                } else {
                                    seriesSaveCnt--;
                                }
                            }
                        });
                app.addToRequestQueue(imageRequest);
            } else {
                seriesSaveCnt--;
            }
        }
    }

    private void galleryAddPic(String path) {
        // Asks the media scanner to index the saved file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    private void seriesStampDown() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // A confirmation dialog; only the positive button starts the ad-then-save flow.
        alertDialogBuilder.setTitle("")
                .setMessage(getString(R.string.series_down_msg))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to save before page 1 of the series has loaded.
                        if (stampItemList == null) {
                            Toast.makeText(SeriesActivity.this, "失敗しました。再度お試しください。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DialogManager.dispDialog(SeriesActivity.this);
                        // The counter covers the whole list, stamps without an image included, and
                        // is set before any request goes out.
                        seriesSaveCnt = stampItemList.size();
                        String[] listLog = {"Max"};

                        // One-element arrays let the anonymous listener and the retry Runnable
                        // change these values.
                        final int[] retryAttempt = new int[1];
                        mRewardedAdMax = MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", SeriesActivity.this);
                        mRewardedAdMax.setListener(new MaxRewardedAdListener() {
                            @Override
                            public void onAdLoaded(MaxAd ad) {
                                listLog[0] += "/onAdLoaded/" + ad.getAdUnitId();
                                retryAttempt[0] = 0;

                                // The progress dialog closes so the ad can show. Saving waits
                                // until the ad is hidden or fails to display.
                                DialogManager.rmDialog();
                                mRewardedAdMax.showAd();
                            }

                            @Override
                            public void onAdLoadFailed(String adUnitId, MaxError error) {
                                listLog[0] += "/onAdLoadFailed/" + adUnitId + "/" + error.getMessage();

                                retryAttempt[0]++;
                                // The delay doubles with each failure: attempts 1 to 5 wait 2, 4,
                                // 8, 16 and 32 seconds.
                                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt[0])));
                                // After the sixth consecutive failure the rewarded ad is dropped,
                                // the interstitial is shown instead and saving still goes ahead.
                                if (retryAttempt[0] <= 5) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listLog[0] += "/onAdLoadRetry/" + adUnitId + "/" + retryAttempt[0];
                                            mRewardedAdMax.loadAd();
                                        }
                                    }, delayMillis);
                                } else {
                                    retryAttempt[0] = 0;
                                    mRewardedAdMax = null;
                                    AdsUtil.getInstance().interstitialShow(weakActivity.get(), "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
                                    saveSeriesStamps();
                                }
                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                listLog[0] += "/onAdDisplayFailed/" + ad.getAdUnitId() + "/" + error.getMessage();
                                // Saving goes ahead as when the ad is closed.
                                mRewardedAdMax = null;
                                saveSeriesStamps();
                            }

                            @Override
                            public void onAdDisplayed(MaxAd ad) {
                                listLog[0] += "/onAdDisplayed/" + ad.getAdUnitId();
                            }

                            @Override
                            public void onAdClicked(MaxAd ad) {
                                listLog[0] += "/onAdClicked/" + ad.getAdUnitId();
                            }

                            @Override
                            public void onAdHidden(MaxAd ad) {
                                listLog[0] += "/onAdHidden/" + ad.getAdUnitId();
                                // Saving starts only after the user closes the ad, whether or not
                                // a reward was granted.
                                mRewardedAdMax = null;
                                saveSeriesStamps();
                            }

                            @Override
                            public void onRewardedVideoStarted(MaxAd ad) {
                                listLog[0] += "/onRewardedVideoStarted/" + ad.getAdUnitId();
                                // Rewarded Video Ad stream has started.
                            }

                            @Override
                            public void onRewardedVideoCompleted(MaxAd ad) {
                                listLog[0] += "/onRewardedVideoCompleted/" + ad.getAdUnitId();
                                // Rewarded Video Ad stream has completed.
                            }

                            @Override
                            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                                listLog[0] += "/onUserRewarded/" + ad.getAdUnitId();
                            }
                        });
                        // Loading starts here, and every path onward to saving goes through the
                        // listener above.
                        mRewardedAdMax.loadAd();
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }

    /**
     * Adds one thumbnail per stamp of the latest page to the grid and wires each to open
     * SozaiActivity.
     */
    private void setGridViewStamp(int page) {
        final SozaiItem[] list = sozaiItemList;
        int i = 0;
        for (final SozaiItem item : list) {
            i++;
            ImageView imageView = new ImageView(this);
            // Each thumbnail is a square App.stampSize pixels wide with a 10-pixel margin on every
            // side.
            int size = App.stampSize;
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = size;
            params.width = size;
            params.setMargins(10, 10, 10, 10);
            imageView.setLayoutParams(params);

            String link = item.getImg();
            // The file name is the text after the last slash, and the asset folder name is the six
            // characters at indexes 7 to 12 of the path. A path shorter than 13 characters
            // therefore throws, which the caller's catch only logs.
            String fileName = link.substring(link.lastIndexOf("/") + 1);
            String dirName = link.substring(7, 13);
            // Thumbnails bundled in assets are decoded locally; any other image is fetched from
            // the server.
            if (App.getInstance().checkIfInAssets("imgs/stampthumbnail/" + dirName, fileName)) {
                imageView.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/" + dirName + "/" + fileName));
            } else {
                App.imageLoader(App.httpHost + item.getImg(), imageView);
            }

            mSeriesGridLayout.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id travels through static fields, and this activity finishes, leaving
                    // SozaiActivity with SeriesActivity as its back target.
                    sSozaiId = item.getId();
                    Intent intent = new Intent().setClass(SeriesActivity.this, SozaiActivity.class);
                    SozaiActivity.sSozaiId = sSozaiId;
                    SozaiActivity.backCls = SeriesActivity.class;
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_in, R.anim.next_out);
                    finish();
                }
            });
            // After every 16th thumbnail of this page, the grid is passed to
            // add4IconViewForGridLayout. The count restarts with each page.
            if (i > 0 && i % 16 == 0) {
                this.app.add4IconViewForGridLayout(mSeriesGridLayout);
            }
        }
        // Only the last page adds the rectangle banner, so with totalPage 1 it appears right after
        // the first page.
        if (page == listResData.totalPage) {
            ViewGroup adViewGroup = findViewById(R.id.big_ad_view);
            AdsUtil.getInstance().setLayoutBanner(adViewGroup, AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle"));
        }
    }

    private void setSozaiInfo() {
        // Makes the same asset-or-network choice as the grid thumbnails, applied to the series
        // header image.
        String link = sozaiItem.getImg();
        String fileName = link.substring(link.lastIndexOf("/") + 1);
        String dirName = link.substring(7, 13);
        if (App.getInstance().checkIfInAssets("imgs/stampthumbnail/" + dirName, fileName)) {
            ivSozaiImage.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/" + dirName + "/" + fileName));
        } else {
            App.imageLoader(App.httpHost + sozaiItem.getImg(), ivSozaiImage);
        }
        tvTitle.setText(sozaiItem.getName());
        tvCaption.setText(sozaiItem.getCaption());
        mSeriesGridLayout.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // Back and footer each open another screen and finish this one; the download button only
        // opens the confirmation dialog.
        if (v == btnBack) {
            Intent intent = new Intent().setClass(SeriesActivity.this, HomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.back_in, R.anim.back_out);
            finish();
        } else if (v == mFooterBar) {
            Intent intent = new Intent().setClass(SeriesActivity.this, FavoriteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
            finish();
        } else if (v == ivSeriesDown) {
            seriesStampDown();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MOVE counts as dragging. Every other action, such as down or up, counts as not
        // dragging.
        boolean isMove = false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isMove = true;
        }

        // The footer hides when dragging begins and shows again on the next non-move event.
        // Repeated events in the same state skip the animation.
        if (isMove != this.isTouch) {
            setFooterButtonAnima(!isMove);
            this.isTouch = isMove;
        }

        // Returning false leaves the event to the scroll view, so scrolling still works.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog a pending save or ad load still has open.
        DialogManager.rmDialog();
    }

    public void setFooterButtonAnima(Boolean isShow) {
        // isShown keeps a bar that is already visible, or already gone, from running its animation
        // again.
        if (isShow && !mFooterBar.isShown()) {
            mFooterBar.startAnimation(App.footerBarShowAniSet);
            mFooterBar.setVisibility(View.VISIBLE);
        } else if (!isShow && mFooterBar.isShown()) {
            mFooterBar.startAnimation(App.footerBarHideAniSet);
            mFooterBar.setVisibility(View.GONE);
        }
    }
}

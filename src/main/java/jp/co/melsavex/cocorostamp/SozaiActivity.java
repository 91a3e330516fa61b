/*
 * Shows one stamp item fetched from the server, with a grid of the other items in its series below
 * it, loaded page by page as the user scrolls to the bottom. onCreate requests the item named by
 * the static sSozaiId. That response stores sozaiItem and then requests page 1 of the series list,
 * which fills the header and starts the grid. Tapping a thumbnail reloads only the item details.
 * The footer buttons download the current item's image with Volley to save it, share it or toggle
 * its favorite flag, while the series button saves every accumulated stamp after a rewarded ad.
 */
package jp.co.melsavex.cocorostamp;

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
import com.android.volley.toolbox.StringRequest;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.DialogManager;
import jp.co.melsavex.cocorostamp.util.FirebaseUtil;
import jp.co.melsavex.cocorostamp.util.Logger;
import jp.co.melsavex.cocorostamp.util.PermissionUtil;
import jp.co.melsavex.cocorostamp.util.ShareUtil;

import org.json.JSONObject;

public class SozaiActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = SozaiActivity.class.getSimpleName();
    public RelativeLayout mHeaderBar;
    private InteractiveScrollView mScrollView;
    private ImageView btnBack;
    private TextView tvTitle;
    private TextView tvCaption;
    public RelativeLayout mFooterBar;
    private ImageView ivSozaiImage;
    private GridLayout mSeriesGridLayout;
    /**
     * Items of the most recently parsed page only; setGridViewStamp draws from this array.
     */
    private SozaiItem[] sozaiItemList;
    /**
     * Items of every page loaded since page 1, in order. This is what the series save iterates, so
     * pages not yet scrolled to are not included.
     */
    private ArrayList<SozaiItem> stampItemList;
    private ImageView btnFavorite;
    private ImageView btnDeviceSave;
    private ImageView btnSeriesSave;
    private ImageView btnLinePublish;
    private ImageView btnAppPublish;
    /**
     * Count of series-save image requests still outstanding. Volley delivers callbacks on the main
     * thread, so the decrements do not race.
     */
    private int seriesSaveCnt = 0;
    /**
     * Last parsed list page. Its pagePoint also serves as the paging lock read by the
     * bottom-reached listener.
     */
    private SozaiListResData listResData;
    private final int adcnt = 0;
    /**
     * Currently shown item; null until the first get_sozai response is parsed, which is why the
     * footer actions guard against null.
     */
    private SozaiItem sozaiItem;
    /**
     * Static, so it is read in onCreate from whatever was set before launch. It is replaced on
     * thumbnail taps and is the id sent in favorite requests.
     */
    public static String sSozaiId;
    /**
     * Activity class started by the back button; it must be set before that button is tapped.
     */
    public static Class<?> backCls;
    /**
     * Whether the last touch event was a move, so onTouch animates the footer only when this
     * changes.
     */
    Boolean isTouch = false;
    /**
     * Created for each series save and set back to null once the ad flow has finished.
     */
    private MaxRewardedAd mRewardedAdMax;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sozai;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before any request is queued, because the response listeners write into
        // them.
        initView();
        // true makes the item response go on to load page 1 of its series.
        loadSozaiDataFromApi(sSozaiId, true);

        AdsUtil.getInstance().interstitialLoad(App.currentActivity, "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
    }

    @Override
    protected void onDestroy() {
        // Closes a progress dialog that a series save may still be showing.
        DialogManager.rmDialog();
        super.onDestroy();
    }

    private void initView() {
        mScrollView = findViewById(R.id.sozai_scrollview);
        mHeaderBar = findViewById(R.id.sozai_header_bar);
        mFooterBar = findViewById(R.id.sozai_footer_bar);
        mFooterBar.setOnClickListener(this);
        btnBack = findViewById(R.id.sozai_header_button_back);
        mSeriesGridLayout = findViewById(R.id.sozai_series_layout);
        tvTitle = findViewById(R.id.sozai_title);
        tvCaption = findViewById(R.id.sozai_caption);
        ivSozaiImage = findViewById(R.id.sozai_image);
        btnLinePublish = findViewById(R.id.btn_line_publish);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnDeviceSave = findViewById(R.id.btn_device_save);
        btnSeriesSave = findViewById(R.id.btn_series_save);
        btnAppPublish = findViewById(R.id.btn_app_publish);
        btnBack.setOnClickListener(this);
        btnLinePublish.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnDeviceSave.setOnClickListener(this);
        btnAppPublish.setOnClickListener(this);
        btnSeriesSave.setOnClickListener(this);
        // onTouch always returns false, so the scroll view still handles the gesture itself.
        mScrollView.setOnTouchListener(this);
        mScrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // pagePoint is the last page loaded, and 0 while the next page is on its way. For
                // example, pagePoint 2 with totalPage 3 fetches page 3; then 3 < 3 fails and further
                // bottom hits do nothing. Before page 1 has arrived nothing is fetched.
                int page = listResData == null ? 0 : listResData.pagePoint;
                if (page > 0 && page < listResData.totalPage) {
                    loadSozaiListFromApi(page + 1, sozaiItem.getSeriesId());
                    // Setting pagePoint to 0 stops repeated bottom hits from fetching the same
                    // page. The response sets it to the new page, and the error listener restores
                    // the previous one.
                    listResData.pagePoint = 0;
                }
            }
        });
    }

    private void loadSozaiDataFromApi(String sozaiId, Boolean loadSozaiListFlag) {
        String url = App.addUrlParam(App.httpHost +
                "/app/get_sozai.php?cnt=1&sozai_id=" + sozaiId);
        Logger.d(TAG, "get_sozai url:" + url);

        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String responseJson = response.toString();
                            Logger.d(TAG, "  get_sozai data:" + responseJson);
                            // A response without a usable item makes the next call throw. This is
                            // caught below and shown as an error toast.
                            SozaiResData sozaiResData = new Gson().fromJson(responseJson, SozaiResData.class);
                            sozaiItem = sozaiResData.getSozaiItem();
                            // Only onCreate passes true. Thumbnail taps pass false, so the
                            // existing grid is kept while the header is redrawn and scrolled to
                            // the top.
                            if (loadSozaiListFlag) {
                                loadSozaiListFromApi(1, sozaiItem.getSeriesId());
                            } else {
                                setSozaiInfo();
                                mScrollView.scrollTo(0, 0);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "respon:" + response.toString());
                            e.printStackTrace();
                            Toast.makeText(SozaiActivity.this, "エラー", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
                Toast.makeText(SozaiActivity.this, "エラー", Toast.LENGTH_SHORT).show();
            }
        }
        );
        app.addToRequestQueue(req);
    }

    private void loadSozaiListFromApi(int pg, String seriesId) {
        String url = App.addUrlParam(App.httpHost +
                "/app/get_sozai_list.php?kubun=1&series_id=" + seriesId + "&pg=" + pg);
        Logger.d(TAG, "get_sozai get_sozai_list:" + url);

        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String responseJson = response.toString();
                            Logger.d(TAG, " get_sozai_list data:" + responseJson);
                            listResData = new Gson().fromJson(responseJson, SozaiListResData.class);
                            // pagePoint is not part of the JSON; it is set here so the bottom
                            // listener knows which page is loaded.
                            listResData.pagePoint = pg;
                            sozaiItemList = listResData.getSozaiItemList();
                            // Page 1 redraws the header, clears the grid and starts a new
                            // accumulated list; later pages only append. Without this reset, a
                            // second page-1 load would duplicate thumbnails.
                            if (pg == 1) {
                                setSozaiInfo();
                                mSeriesGridLayout.removeAllViews();
                                stampItemList = new ArrayList<SozaiItem>();
                            }
                            addStampItemList(sozaiItemList);
                            Logger.d(TAG, "pg:::" + pg);

                            setGridViewStamp(pg);
                        } catch (Exception e) {
                            // List failures are only logged; no toast is shown, unlike failures
                            // loading the item.
                            Logger.e(TAG, "respon:" + response.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
                // A later page can be asked for again.
                if (pg > 1) {
                    listResData.pagePoint = pg - 1;
                }
            }
        }
        );
        app.addToRequestQueue(req);
    }

    private void addStampItemList(SozaiItem[] list) {
        stampItemList.addAll(Arrays.asList(list));
    }

    /**
     * Appends one thumbnail per item of the latest page to the grid, so earlier pages' views stay
     * in place.
     */
    private void setGridViewStamp(final int pg) {
        // The counter restarts on each call. For a page of 40 items, ad rows go after the 16th and
        // 32nd thumbnail of that page.
        int cnt = 0;
        for (final SozaiItem item : sozaiItemList) {
            ++cnt;
            ImageView imageView = new ImageView(this);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.height = App.stampSize;
            param.width = App.stampSize;
            param.setMargins(10, 10, 10, 10);
            imageView.setLayoutParams(param);
            String img = item.getImg();
            String imgName = img.substring(img.lastIndexOf("/") + 1);
            // The six characters at indexes 7 to 12 of the image path name the bundled thumbnail
            // folder. A path shorter than 13 characters throws, which the list listener catches
            // and logs.
            String folderName = img.substring(7, 13);
            String assetName = "imgs/stampthumbnail/" + folderName;
            // A bundled asset copy is used when present; otherwise the image is fetched from the
            // server.
            if (App.getInstance().checkIfInAssets(assetName , imgName)){
                imageView.setImageBitmap(App.getInstance().getBitmap(assetName + "/" + imgName));
            } else {
                App.imageLoader(App.httpHost + img, imageView);
            }

            // Only page 1 scrolls back to the top; appended pages keep the user's scroll position.
            if (pg == 1) mScrollView.smoothScrollTo(0, 0);
            mSeriesGridLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sSozaiId is updated first, so favorite requests carry the tapped item's id.
                    sSozaiId = item.getId();
                    loadSozaiDataFromApi(item.getId(), false);
                }
            });
            // insert an icon ad row after every 16 stamps
            if(cnt > 0 && cnt % 16 == 0){
                app.add4IconViewForGridLayout(mSeriesGridLayout);
            }
        }
        // The large banner goes in once the last page is drawn. With totalPage 1, that happens on
        // page 1.
        if (pg == listResData.totalPage) {

            ViewGroup group = findViewById(R.id.big_ad_view);
            AdsUtil.getInstance().setLayoutBanner(group, AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle" ) );
        }
    }

    private void setSozaiInfo() {
        // Same asset-or-server lookup as the grid thumbnails, applied to the main image.
        String img = sozaiItem.getImg();
        String imgName = img.substring(img.lastIndexOf("/") + 1);
        String folderName = img.substring(7, 13);
        String assetName = "imgs/stampthumbnail/" + folderName;
        if (App.getInstance().checkIfInAssets(assetName , imgName)){
            ivSozaiImage.setImageBitmap(App.getInstance().getBitmap(assetName + "/" + imgName));
        } else {
            App.imageLoader(App.httpHost + img, ivSozaiImage);
        }
        tvTitle.setText(sozaiItem.getName());
        tvCaption.setText(sozaiItem.getCaption());
        setFavoriteImg();
    }

    private void setFavoriteImg() {
        if (sozaiItem.isFavorite()) {
            btnFavorite.setImageResource(R.drawable.item_okini_2);
        } else {
            btnFavorite.setImageResource(R.drawable.item_okini_1);
        }
    }

    /**
     * Broadcasts a media-scan request for the saved file so it can show up in gallery apps.
     */
    private void galleryAddPic(String imagePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * If sozaiItem has not loaded yet, a toast is shown and null is returned, so nothing is
     * downloaded.
     */
    private String getImgUrlString() {
        String imgUrl = "";
        try {
            imgUrl = sozaiItem.getImg();
        } catch (NullPointerException e) {
            Toast.makeText(SozaiActivity.this, "失敗しました。再度お試しください。", Toast.LENGTH_SHORT).show();
            imgUrl = null;
        }
        return imgUrl;
    }

    @Override
    public void onClick(View v) {
        // Branches compare view identity, so each registered button maps to exactly one action.
        if (v == mFooterBar) {
            Intent intent = new Intent();
            intent.setClass(v.getContext(), FavoriteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
            // finish() closes this screen after starting the next one, so back does not return
            // here.
            finish();
        } else if (v == btnBack) {
            Intent intent = new Intent();
            intent.setClass(v.getContext(), backCls);
            startActivity(intent);
            overridePendingTransition(R.anim.back_in, R.anim.back_out);
            finish();
        } else if (v == btnSeriesSave) {
            if (PermissionUtil.checkPermission(this)) {
                seriesStampDown();
            }
        } else if (v == btnLinePublish) {
            if (PermissionUtil.checkPermission(this)) {
                // The file name is the one of the stamp shown when the button was tapped.
                final String imgUrl = getImgUrlString();
                if (imgUrl == null) return;
                ImageRequest request = new ImageRequest(App.httpHost + imgUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                // The file is named after the image path, then its path is handed
                                // to the share helper.
                                String path = app.saveBitmapToSd(SozaiActivity.this, bitmap, imgUrl);
                                ShareUtil.sendImageToLine(SozaiActivity.this, path);
                            }
                        }, 0, 0, null, null, null);
                app.addToRequestQueue(request);
            }
        } else if (v == btnFavorite) {
            try {
                // Sends the opposite of the current flag; the local flag changes only after the
                // server answers. If sozaiItem is still null, the exception is caught and
                // reported.
                sendFavoriteChangeReq(! sozaiItem.isFavorite() );
            } catch (NullPointerException e) {
                e.printStackTrace();
                FirebaseUtil.sendCrashReport(e);
            }
        } else if (v == btnDeviceSave) {
            if (PermissionUtil.checkPermission(this)) {
                final String imgUrl = getImgUrlString();
                if (imgUrl == null) return;
                ImageRequest request = new ImageRequest(App.httpHost + imgUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                // On device save, an interstitial is requested before the file is
                                // written.
                                AdsUtil.getInstance().interstitialShow(weakActivity.get(), "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
                                String path = app.saveBitmapToSd(SozaiActivity.this, bitmap, imgUrl);
                                galleryAddPic(path);
                                Toast.makeText(SozaiActivity.this, "携帯端末に保存しました", Toast.LENGTH_SHORT).show();
                            }
                        }, 0, 0, null, null, null);
                app.addToRequestQueue(request);
            }
        } else if (v == btnAppPublish) {
            if (PermissionUtil.checkPermission(this)) {
                final String imgUrl = getImgUrlString();
                if (imgUrl == null) return;
                ImageRequest request = new ImageRequest(App.httpHost + imgUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                String path = app.saveBitmapToSd(SozaiActivity.this, bitmap, imgUrl);
                                ShareUtil.sendImageToApps(SozaiActivity.this, path);
                            }
                        }, 0, 0, null, null, null);
                app.addToRequestQueue(request);
            } else {
                // This branch toasts when permission is missing; the other permission-gated
                // buttons just do nothing.
                Toast.makeText(SozaiActivity.this, "スタンプ保存のため許可が必要です", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends one request per accumulated item. With 3 items, the callbacks see 3, 2, then 1, and
     * only the last closes the dialog.
     */
    private void saveSeriesStamps() {
        // The counter is set to the full size before any request is queued, and responses cannot
        // arrive before this loop ends.
        seriesSaveCnt = stampItemList.size();
        for (final SozaiItem item : stampItemList) {
            ImageRequest request = new ImageRequest(App.httpHost + item.getImg(),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            // Each stamp is saved under a name from its own image path, so stamps
                            // do not overwrite one another.
                            String path = app.saveBitmapToSd(SozaiActivity.this, bitmap, item.getImg());
                            galleryAddPic(path);
                            Logger.d(TAG, "seriesSaveCnt:" + seriesSaveCnt);
                            if (seriesSaveCnt == 1) {
                                DialogManager.rmDialog();
                                Toast.makeText(SozaiActivity.this,
                                        "シリーズ一括携帯端末に保存しました", Toast.LENGTH_SHORT).show();
                            } else {
                                --seriesSaveCnt;
                            }
                        }
                    }, 0, 0, null, null, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed stamp is reported and counted like a saved one.
                            Logger.e("Error: ", error.getMessage());
                            Toast.makeText(SozaiActivity.this, "失敗しました。再度お試しください。", Toast.LENGTH_SHORT).show();
                            if (seriesSaveCnt == 1) {
                                DialogManager.rmDialog();
                            } else {
                                --seriesSaveCnt;
                            }
                        }
                    });
            app.addToRequestQueue(request);
        }
    }

    /**
     * Asks for confirmation, shows a progress dialog and loads a rewarded ad. Saving starts when
     * the ad is closed or fails to show, or after the retries run out.
     */
    private void seriesStampDown() {
        new AlertDialog.Builder(this)
            .setTitle("")
            .setMessage(getString(R.string.series_down_msg))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing to save before page 1 of the series has loaded.
                    if (stampItemList == null) {
                        Toast.makeText(SozaiActivity.this, "失敗しました。再度お試しください。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A one-element array lets the anonymous listener change the retry count,
                    // which a captured local could not.
                    final int[] retryAttempt;
                    retryAttempt = new int[1];

                    // The progress dialog stays up until the ad loads or, if it never does, until
                    // the last save callback closes it.
                    DialogManager.dispDialog(SozaiActivity.this);

                    mRewardedAdMax = MaxRewardedAd.getInstance( "YOUR_MAX_REWARDED_AD_UNIT_ID", SozaiActivity.this );
                    mRewardedAdMax.setListener(new MaxRewardedAdListener() {
                        @Override
                        public void onAdLoaded(final MaxAd ad)
                        {
                            // A successful load resets the count, so a later failure starts
                            // backing off from 2 seconds again.
                            retryAttempt[0] = 0;

                            DialogManager.rmDialog();

                            mRewardedAdMax.showAd();
                        }
                        @Override
                        public void onAdLoadFailed(final String adUnitId, final MaxError error)
                        {
                            // retry with exponential backoff, then fall back to an interstitial
                            retryAttempt[0]++;
                            // Failures 1 to 5 wait 2, 4, 8, 16 and 32 seconds before retrying. The
                            // 6th failure computes 64 but does not use it and falls through to the
                            // interstitial and save.
                            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt[0])));
                            if(retryAttempt[0] <= 5) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRewardedAdMax.loadAd();
                                    }
                                }, delayMillis);
                            }else{
                                // After six failures the saving still happens; the progress dialog
                                // is closed by the last save callback.
                                retryAttempt[0] = 0;
                                mRewardedAdMax = null;

                                AdsUtil.getInstance().interstitialShow(weakActivity.get(), "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");

                                saveSeriesStamps();
                            }

                        }
                        @Override
                        public void onAdDisplayed(final MaxAd ad)
                        {
                        }
                        @Override
                        public void onAdHidden(final MaxAd ad)
                        {
                            // Saving starts when the ad is closed, whether or not the reward
                            // callback fired.
                            mRewardedAdMax = null;
                            saveSeriesStamps();
                        }
                        @Override
                        public void onAdClicked(final MaxAd ad)
                        {
                        }
                        @Override
                        public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
                        {
                            // Saving goes ahead as when the ad is closed.
                            mRewardedAdMax = null;
                            saveSeriesStamps();
                        }

                        @Override
                        public void onRewardedVideoStarted(final MaxAd ad)
                        {
                        }

                        @Override
                        public void onRewardedVideoCompleted(final MaxAd ad)
                        {
                        }

                        // Left empty: the series save does not depend on the reward being granted.
                        @Override
                        public void onUserRewarded(final MaxAd ad, final MaxReward reward)
                        {
                        }
                    });

                    // The first load. Each failure re-enters onAdLoadFailed, which schedules the
                    // next try.
                    mRewardedAdMax.loadAd();

                }
            })
            .setNegativeButton("いいえ", null)
            .show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // ACTION_MOVE hides the footer and any other action, such as down or up, shows it again. A
        // run of moves animates only once.
        boolean isMove = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) isMove = true;
        if (isMove != isTouch) {
            setFooterButtonAnima(!isMove);
            isTouch = isMove;
        }
        return false;
    }

    /**
     * Posts the new flag as form fields. On success it updates the local flag, icon and toast;
     * errors are only logged, so the icon stays as it was.
     */
    public void sendFavoriteChangeReq(final boolean chengeFavorite) {
        String url = App.httpHost + "/app/save_favorite_change.php";
        Logger.d(TAG, "save_favorite_change url:" + url);

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(TAG, "save_favorite_change response data:" + response);
                        // The response body is not inspected; any successful reply counts as the
                        // change being saved.
                        sozaiItem.setFavorite(chengeFavorite);
                        setFavoriteImg();
                        if (chengeFavorite) {
                            Toast.makeText(SozaiActivity.this, "お気に入りに登録しました", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SozaiActivity.this, "お気に入りから削除しました", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // A fresh item holding only the id and flag is serialized as the sdata JSON field.
                SozaiItem item = new SozaiItem();
                item.setId(sSozaiId);
                item.setFavorite(chengeFavorite);
                String json = new Gson().toJson(item);
                Logger.d(TAG, "json:" + json);
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", App.macAddress);
                params.put("appver", App.versionCode);
                params.put("osver", App.deviceName);
                params.put("sdata", json);
                return params;
            }
        };
        app.addToRequestQueue(req);
    }

    public void setFooterButtonAnima(Boolean isActive) {
        // isShown() guards against replaying the same animation. It also returns false when an
        // ancestor is hidden.
        if (isActive && !mFooterBar.isShown()) {
            mFooterBar.startAnimation(App.footerBarShowAniSet);
            mFooterBar.setVisibility(View.VISIBLE);
        } else if (!isActive && mFooterBar.isShown()) {
            mFooterBar.startAnimation(App.footerBarHideAniSet);
            mFooterBar.setVisibility(View.GONE);
        }
    }

}

/*
 * Loads the uid's favourites a page at a time from get_sozai_list with kubun=4, parses each
 * response with Gson into SozaiListResData and appends one thumbnail per stamp to the grid. Each
 * response replaces listResData, and the requested page number is stored in it so the bottom-reach
 * listener can pick the next page. Tapping a thumbnail hands the stamp id and this class to
 * SozaiActivity through its static fields, then starts it.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.Logger;

import org.json.JSONObject;

/**
 * Shows the thumbnails of the uid's favourite stamps in a grid, the footer target of the other
 * screens. Further pages load when the scroll reaches the bottom. Back only closes this screen,
 * so the screen beneath reappears.
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FavoriteActivity.class.getSimpleName();
    private InteractiveScrollView mScrollView;
    /**
     * Holds only the items of the most recently loaded page, which setGridViewStamp walks.
     */
    private SozaiItem[] sozaiItemList;
    public RelativeLayout mHeaderBar;
    private ImageView btnBack;
    private SozaiListResData listResData;
    private GridLayout mFavoriteGridLayout;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_favorite;
    }

    private void initView() {
        mScrollView = findViewById(R.id.favorite_scrollview);
        mHeaderBar = findViewById(R.id.favorite_header_bar);

        btnBack = findViewById(R.id.favorite_header_back);
        mFavoriteGridLayout = findViewById(R.id.favorite_sozai_layout);

        btnBack.setOnClickListener(this);

        mScrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // A next page is requested only while the last loaded page is from 1 to totalPage
                // - 1: with pagePoint 2 and totalPage 3, page 3 loads; at 3 nothing more is
                // fetched.
                int nowPage = listResData.pagePoint;
                if (nowPage > 0 && nowPage < listResData.totalPage) {
                    loadSozaiListFromApi(listResData.pagePoint + 1);
                }
            }
        });
    }

    private void loadSozaiListFromApi(final int pg) {
        String requestURL = App.httpHost + "/app/get_sozai_list.php?kubun=4&pg=" + pg;
        requestURL = App.addUrlParam(requestURL);

        Logger.d(TAG, "get_sozai_list url:" + requestURL);

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, requestURL, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    final String result = response.toString();
                    Logger.d(TAG, " get_sozai_list data :" + result);
                    final SozaiListResData favoriteResData = new Gson().fromJson(result, SozaiListResData.class);
                    // pagePoint is not in the JSON, so it is set here from the page that was asked
                    // for.
                    listResData = favoriteResData;
                    listResData.pagePoint = pg;
                    sozaiItemList = favoriteResData.getSozaiItemList();
                    // Page 1 clears the grid first, so a reload does not duplicate thumbnails;
                    // later pages append.
                    if (pg == 1) {
                        mFavoriteGridLayout.removeAllViews();
                    }
                    setGridViewStamp(pg);

                } catch (Exception e) {
                    Logger.e(TAG, "respon:" + response.toString());
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves pagePoint unchanged, so the next bottom reach asks for
                // the same page again.
                Logger.e("Error: ", error.getMessage());
            }
        });

        // Adding request to request queue
        app.addToRequestQueue(getRequest);
    }

    private void setGridViewStamp(final int pg) {
        // j counts within this page only, so with 20 items one icon ad follows item 16, and the
        // count restarts on the next page.
        int j = 0;
        for (final SozaiItem item : sozaiItemList) {
            j++;
            ImageView imageView = new ImageView(FavoriteActivity.this);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.height = layoutParams.width = App.stampSize;
            layoutParams.setMargins(10, 10, 10, 10);
            imageView.setLayoutParams(layoutParams);

            String imgUrl = item.getImg();
            // img must be non-null and at least 13 characters long. For "/sozai/abc123/x.png" the
            // name is "x.png" and the folder, characters 7 to 12, is "abc123"; a shorter path
            // throws, which ends the loop and is logged by onResponse's catch.
            String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
            String subPath = imgUrl.substring(7, 13);

            if (App.getInstance().checkIfInAssets("imgs/stampthumbnail/" + subPath, imgName)) {
                imageView.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/" + subPath + "/" + imgName));
            } else {
                App.imageLoader(App.httpHost + item.getImg(), imageView);
            }

            mFavoriteGridLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent();
                    intent.setClass(FavoriteActivity.this, SozaiActivity.class);
                    // The static fields are set before startActivity, as SozaiActivity reads them
                    // instead of intent extras.
                    SozaiActivity.sSozaiId = item.getId();
                    SozaiActivity.backCls = FavoriteActivity.class;
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_in, R.anim.next_out);
                    // This screen finishes here, so SozaiActivity.backCls decides where back
                    // leads, and a new instance reloads the favourites changed meanwhile.
                    FavoriteActivity.this.finish();
                }
            });
            if (j % 16 == 0) {
                // 16件ごとにアイコン広告を挿入
                app.add4IconViewForGridLayout(mFavoriteGridLayout);
            }
        }
        // The rectangle ad goes in only once the last page is built; when totalPage is 1, page 1
        // adds it right away.
        if (pg == listResData.totalPage) {
            // MAXの広告表示
            ViewGroup adContainer = findViewById(R.id.big_ad_view);
            AdsUtil.getInstance().setLayoutBanner(adContainer, AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle"));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnBack) {
            finish();
            overridePendingTransition(R.anim.back_in, R.anim.back_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The favourites change while the app runs, so every new screen loads page 1 afresh.
        loadSozaiListFromApi(1);
    }
}

/*
 * Shows one category's stamps as a grid of thumbnails, fetched from the server page by page. The
 * static sCateId and sCateTitle must be set before launch: onCreate builds the views with the
 * title and requests page 1 for the id. Reaching the bottom of the scroll view requests the next
 * page, and each response appends to the same GridLayout. Tapping a thumbnail sets static fields
 * on SozaiActivity, opens it and finishes this screen. The header back button returns to
 * HomeActivity, the footer opens FavoriteActivity, and the footer hides while the list is dragged.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.Logger;

import org.json.JSONObject;

public class CateActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
    private static final String TAG = CateActivity.class.getSimpleName();
    public static String sCateId;
    public static String sCateTitle;
    private InteractiveScrollView mScrollView;
    private SozaiItem[] sozaiItemList;
    public RelativeLayout mHeaderBar;
    private TextView tvTiitle;
    private ImageView btnBack;
    public RelativeLayout mFooterBar;
    Boolean isTouch = false;
    private SozaiListResData listResData ;
    private SozaiItem sozaiItem ;
    private  GridLayout mCateGridLayout ;
    private ArrayList<SozaiItem> stampItemList ;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_cate;
    }

    private void initView(){
        mScrollView = findViewById(R.id.cate_scrollview);
        mHeaderBar = findViewById(R.id.cate_header_bar);
        mFooterBar = findViewById(R.id.cate_footer_bar);

        btnBack = findViewById(R.id.cate_home_back);
        mCateGridLayout = findViewById(R.id.cate_sozai_layout);
        tvTiitle = findViewById(R.id.cate_header_title);
        tvTiitle.setText(sCateTitle);

        btnBack.setOnClickListener(this);

        mScrollView.setOnTouchListener(this);
        mFooterBar.setOnClickListener(this);

        mScrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                    // listResData holds the last response, with pagePoint set to the page that was
                    // requested. The next page is fetched only while pagePoint is between 1 and
                    // totalPage-1: on page 2 of 3 it loads page 3, and on page 3 nothing more is
                    // loaded.
                    int nowPage = listResData.pagePoint ;
                if (nowPage > 0 && nowPage <  listResData.totalPage) {
                    loadSozaiListFromApi(listResData.pagePoint + 1, sCateId ) ;
                }
            }
        });
    }

    private void loadSozaiListFromApi(int pg, String mCateId) {
        String requestURL = App.httpHost + "/app/get_sozai_list.php?kubun=3&cate_id=" + mCateId + "&pg=" + pg  ;
        requestURL = App.addUrlParam(requestURL) ;

        Logger.d(TAG, "get_sozai get_sozai_list:" + requestURL);


        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, requestURL, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    final String result = response.toString();
                    // string型にレスポンスの結果をセットする
                    Logger.d(TAG," get_sozai_list data :" + result);
                    final Gson gson = new Gson();
                    // Gson maps the response JSON onto SozaiListResData. A parse failure, or any
                    // exception while building the grid, is caught below and only logged, leaving
                    // the grid as far as it got.
                    final SozaiListResData homeStampResData = gson.fromJson(result , SozaiListResData.class);
                    listResData = homeStampResData ;
                    // Set from the requested page so onBottomReached knows which page was shown
                    // last.
                    listResData.pagePoint = pg ;
                    sozaiItemList = homeStampResData.getSozaiItemList() ;
                    // Page 1 starts from an empty grid so a fresh load does not duplicate
                    // thumbnails; later pages append.
                    if (pg == 1){  mCateGridLayout.removeAllViews(); }
                    setGridViewStamp(pg) ;

                } catch (Exception e) {
                    Logger.e(TAG, "respon:" + response.toString());
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
            }
        });

        // Adding request to request queue
        app.addToRequestQueue(getRequest);



    }

    private void setGridViewStamp(final int pg){
        // j counts items within this page only, so the 16-item ad rhythm restarts with each page.
        int j = 0 ;
        for (final SozaiItem item : sozaiItemList) {
            j++ ;
            ImageView imageView = new ImageView(CateActivity.this);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.height = layoutParams.width = App.stampSize;
            layoutParams.setMargins(10, 10, 10, 10);
            imageView.setLayoutParams(layoutParams);

            String imgUrl = item.getImg();
            String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1 );
            // The thumbnail comes from bundled assets under imgs/stampthumbnail/ plus characters
            // 7–12 of the image path when that file exists, otherwise it is downloaded from
            // httpHost plus the path. A path shorter than 13 characters throws, which ends this
            // page's loop through the catch in onResponse.
            String subPath = imgUrl.substring(7,13);

            if(App.getInstance().checkIfInAssets("imgs/stampthumbnail/"+subPath, imgName)){
                imageView.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/"+subPath+"/"+imgName));
            } else {
                App.imageLoader(App.httpHost+item.getImg(), imageView);
            }

            mCateGridLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent();
                    intent.setClass(CateActivity.this, SozaiActivity.class);
                    // Handed over through static fields that SozaiActivity reads. This screen
                    // finishes, so coming back to CateActivity builds a new instance from the
                    // unchanged static sCateId.
                    SozaiActivity.sSozaiId = item.getId() ;
                    SozaiActivity.backCls = CateActivity.class ;
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_in, R.anim.next_out);
                    CateActivity.this.finish();
                }
            });
            if(j > 0) {
                // For example, 20 items on a page get one icon ad row after the 16th; 32 items get
                // one after the 16th and another after the 32nd.
                if (j % 16 == 0) {
                    // 16件ごとにアイコン広告を挿入
                    app.add4IconViewForGridLayout(mCateGridLayout);
                }
            }
        }
        // The rectangle banner is added only once the last page is shown; for a one-page category
        // that is the first response.
        if(pg == listResData.totalPage) {
            // MAXの広告表示
            ViewGroup adContainer = findViewById(R.id.big_ad_view);
            AdsUtil.getInstance().setLayoutBanner(adContainer, AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle"));
        }
    }

    @Override
    public void onClick(View view) {

        if (view == btnBack) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.back_in, R.anim.back_out);
            finish();
        } else if (view == mFooterBar) {
            // Unlike back, the footer keeps this screen in the stack, so leaving favorites returns
            // here.
            Intent intent = new Intent();
            intent.setClass(this, FavoriteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadSozaiListFromApi(1, sCateId);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The footer hides while dragging and shows again on any other action.
        boolean isMove = event.getAction() == MotionEvent.ACTION_MOVE ? true : false;
        if (isMove != isTouch) {
            setFooterButtonAnima(!isMove);
            isTouch = isMove;
        }
        // Returning false lets the scroll view still process the touch and scroll.
        return false;
    }

    public void setFooterButtonAnima(Boolean isShow) {
        // The isShown checks stop the animation replaying when the footer is already in the
        // requested state.
        if (isShow && !mFooterBar.isShown()) {
            mFooterBar.startAnimation(App.footerBarShowAniSet);
            mFooterBar.setVisibility(View.VISIBLE);
        } else if (!isShow && mFooterBar.isShown()) {
            mFooterBar.startAnimation(App.footerBarHideAniSet);
            mFooterBar.setVisibility(View.GONE);
        }
    }
}

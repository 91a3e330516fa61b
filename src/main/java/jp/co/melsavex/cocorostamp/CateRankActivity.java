/*
 * Shows a ranking screen with one tab per category. It fetches the category list for sCateId,
 * keeps at most the first ten entries, and then requests page 1 of every category's ranking at
 * once. When all first pages have arrived, each list gets ad slots and the pager and tab strip are
 * built. Later pages are merged into one tab's list, and the adapter is set again. titleArr,
 * cateIdArr and cateDataList are parallel arrays indexed by tab position, shared by the network
 * callbacks and by the paging methods the fragments can call.
 */
package jp.co.melsavex.cocorostamp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.melsavex.cocorostamp.astuetz.PagerSlidingTabStrip;
import jp.co.melsavex.cocorostamp.util.FirebaseUtil;
import jp.co.melsavex.cocorostamp.util.Logger;

import org.json.JSONObject;

public class CateRankActivity extends BaseActivity implements View.OnClickListener, ScrollTabHolder, ViewPager.OnPageChangeListener{
    private final static String TAG = CateRankActivity.class.getSimpleName();

    private SpannableString mSpannableString;
    private PagerAdapter mMateAdapter;

    public RelativeLayout mHeaderBar;
    /**
     * Static so that changeBarstats can reach the bar without an instance. It is assigned in
     * onCreate and released in onDestroy.
     */
    public static RelativeLayout mFooterBar;
    private int mMinHeaderHeight;
    private int mHeaderHeight;
    private int mActionBarHeight;
    private int mMinHeaderTranslation;

    private View mHeader;
    private ImageView btnBack;
    private ImageView btnCateEdit;

    private CateRankItem[] cataRankList;

    private static final AccelerateDecelerateInterpolator sSmoothInterpolator
            = new AccelerateDecelerateInterpolator();

    private final RectF mRect1 = new RectF();
    private final RectF mRect2 = new RectF();

    private final TypedValue mTypedValue = new TypedValue();
    private View mTouchTarget;

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mMatePager;

    /**
     * Read by getCateList during onCreate, so it must be set before this activity is started.
     */
    public static String sCateId;
    private CateResData cateResData;
    private String[] titleArr;
    private String[] cateIdArr;
    private CateRankResData[] cateDataList;

    /**
     * Counts page-1 responses. The pager is built only when this equals the tab count.
     */
    private int loadDataCnt;

    private CateRankResData cateRankResData;

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    /**
     * Ad entries already in the input are removed first, so the spacing is recomputed from plain
     * items each time. Example: 9 plain items become 4 items, ad, 4 items, ad, 1 item, end ad,
     * which is 12 entries.
     */
    private CateRankItem[] addCateRankAd(int pos, CateRankItem[] items){
        List<CateRankItem> lvDataT = new ArrayList<>();
        for (CateRankItem item : items){
            if(item.isAdF() || item.isAdG()){
                continue;
            }
            lvDataT.add(item);
        }

        List<CateRankItem> lvData = new ArrayList<>();

        // 4件ごとに広告枠を挟む
        for (int i =0; i<lvDataT.size(); i++){
            // An AdF slot goes before plain indexes 4, 8, 12 and so on. Index 0 is skipped, so no
            // list starts with an ad.
            if(i > 0 && i % 4 == 0) {
                CateRankItem itemA = new CateRankItem();
                itemA.setAdF(true);
                lvData.add(itemA);
            }
            lvData.add(lvDataT.get(i));
        }

        //最後に入れるAdG
        CateRankItem itemG = new CateRankItem();
        itemG.setAdG(true);
        itemG.setEnd(true);
        lvData.add(itemG);

        return lvData.toArray(new CateRankItem[lvData.size()]);
    }

    @Override
    public void onClick(View v) {
        // Back and category edit both finish this screen, so returning from them does not land
        // here.
        if(v == btnBack) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivitySafely(this, intent);
            overridePendingTransition(R.anim.back_in, R.anim.back_out);
            finish();

        } else if(v == btnCateEdit) {
            Intent intent = new Intent();
            // backCls is set before the start so that the edit screen can come back to this
            // ranking screen.
            CateEditActivity.backCls = CateRankActivity.class;
            intent.setClass(this, CateEditActivity.class);
            startActivitySafely(this, intent);
            overridePendingTransition(R.anim.back_in, R.anim.back_out);
            finish();

        } else if(v == mFooterBar) {
            // The footer opens favorites without finishing, so this screen stays underneath.
            Intent intent = new Intent();
            intent.setClass(this, FavoriteActivity.class);
            startActivitySafely(this, intent);
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        }
    }

    /**
     * 0 shows the bar and 1 hides it, and other values do nothing. It needs a live screen, because
     * mFooterBar is null before onCreate and after onDestroy.
     */
    public static void changeBarstats(int pos){
        if (pos == 0){
            mFooterBar.startAnimation(App.footerBarShowAniSet);
            mFooterBar.setVisibility(View.VISIBLE);

        } else if (pos == 1){
            mFooterBar.startAnimation(App.footerBarHideAniSet);
            mFooterBar.setVisibility(View.GONE);

        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_cate_rank;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static bar is released unless a newer ranking screen has already taken it over.
        if (mFooterBar == findViewById(R.id.cate_rank_footer_bar)) {
            mFooterBar = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.cate_rank_min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.cate_rank_header_height);
        // The header's translation is bounded by minus the minimum header height.
        mMinHeaderTranslation = -mMinHeaderHeight;

        btnBack = findViewById(R.id.cate_rank_header_back);
        btnCateEdit = findViewById(R.id.cate_rank_cate_edit);

        btnBack.setOnClickListener(this);
        btnCateEdit.setOnClickListener(this);

        mHeader = findViewById(R.id.cate_rank_header_fragment);
        // cateResDataを取得
        getCateList();

        //ヘッダーバー
        mHeaderBar = findViewById(R.id.cate_rank_header_bar);

        mFooterBar = findViewById(R.id.cate_rank_footer_bar);
        mFooterBar.setOnClickListener(this);
    }
    private void getCateList() {
        // Only the category list is fetched here. The per-category rankings are requested from the
        // success callback through setMateData.
        String url=App.addUrlParam(App.httpHost+"/app/get_cate_list.php?cate_id="+sCateId);
        Logger.d(TAG, "get_cate_rank url:" + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            String res = response.toString();
                            Logger.d(TAG, " get_cate_rank data:" + res);
                            cateResData = new Gson().fromJson(res, CateResData.class);
                            Logger.d(TAG, "num:" + cateResData.getCateItemList().length);

                            // 先頭10件までのカテゴリを使う
                            Map<String, String> mapCate = new LinkedHashMap<>();
                            for (int i=0; i < cateResData.getCateItemList().length; i++) {
                                if (i > 9){
                                    break;
                                }
                                CateItem item = cateResData.getCateItemList()[i];
                                // The LinkedHashMap keeps server order. A repeated id overwrites
                                // the name but keeps its first position, so duplicates give fewer
                                // tabs.
                                mapCate.put(item.getId(), item.getName());
                            }

                            titleArr = new String[mapCate.size()];
                            cateIdArr = new String[mapCate.size()];
                            int i = 0;

                            for (Map.Entry<String, String> entry : mapCate.entrySet()) {
                                titleArr[i] = entry.getValue();
                                cateIdArr[i] = entry.getKey();
                                i++;
                            }

                            // Entries stay null until each category's page 1 arrives.
                            cateDataList = new CateRankResData[titleArr.length];
                            setMateData();

                        } catch (Exception e) {
                            // A parse failure is only logged, so no ranking requests are made and
                            // no pager appears.
                            Logger.e(TAG, "respon:" + response.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
                Toast.makeText(CateRankActivity.this, "エラー", Toast.LENGTH_SHORT).show();
            }
        });
        app.addToRequestQueue(jsonObjReq);
        return;
    }

    /**
     * Concatenates the base list and the next page's list (addData may be null) and re-runs ad
     * insertion on the combined list.
     */
    private CateRankItem[] getItemListData(int pos, CateRankResData baseData, CateRankResData addData){
        List<CateRankItem> lvDataT = new ArrayList<>();

        lvDataT.addAll(Arrays.asList(baseData.cateRankList));

        if(addData != null) {
            lvDataT.addAll(Arrays.asList(addData.cateRankList));
        }
        return addCateRankAd(pos, lvDataT.toArray(new CateRankItem[lvDataT.size()]));
    }

    /** 画像取得終了 */
    private void initMatePageView(){
        mTabStrip = findViewById(R.id.cate_rank_tabs);
        mTabStrip.setTabPaddingLeftRight(0);
        mTabStrip.setIndicatorColorResource(R.color.green);

        mMatePager=findViewById(R.id.cate_rank_pager);

        // The fragments' shared static data is reset to one empty slot per tab.
        CateRankFragment.lvData = new CateRankItem[titleArr.length][];

        // The adapter constructor reads every cateDataList entry, so this runs only after all
        // first pages are loaded.
        mMateAdapter = new PagerAdapter(getSupportFragmentManager());

        //wire up the tabs
        mMateAdapter.setTabHolderScrollingContent(this);

        mMatePager.setAdapter(mMateAdapter);
        mTabStrip.setViewPager(mMatePager);
        mTabStrip.setOnPageChangeListener(this);
    }

    private void setMateData() {
        // This counts only first-page responses. If any first-page request fails or cannot be
        // parsed, the count never reaches the tab count and the pager is not built; a failed
        // request shows an error toast.
        loadDataCnt = 0;
        // Every request is sent at once. Responses may arrive in any order, and each is stored by
        // its pos.
        for (int i = 0; i<cateIdArr.length; i++){
            loadMateData(i, 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public View getCustTabView(int pos, String strTabNm){
        View view =  LayoutInflater.from(this).inflate(R.layout.view_cate_rank_tab_view, null);
        String imgNm="";
        // The tab icons repeat a 1–5 pattern: pos 0–4 give 1–5, pos 5 gives 6 % 5 + 1 = 2, and pos
        // 9 gives 10 % 5 + 1 = 1. That number forms a drawable name such as "camenu_2".
        String imgNm_ = ((pos+1)<=5)?String.valueOf(pos+1):String.valueOf(((pos+1)%5)+1);
        ImageView image = view.findViewById(R.id.cust_tab_img);
        TextView title = view.findViewById(R.id.cust_tab_text);

        imgNm = "camenu_"+imgNm_;
        int resID = getResources().getIdentifier(imgNm, "drawable", getPackageName());
        image.setImageResource(resID);
        image.setBackgroundResource(resID);

        // Titles longer than five characters are cut, so "abcdefg" becomes "abcde...".
        if (strTabNm.length() > 5){
            strTabNm = strTabNm.substring(0, 5)+"...";
        }
        title.setText(strTabNm);
        return view;
    }

    /** 次ページの数値を返す. */
    public int getLoadPagePoint(int pos){
        // After the first load pagePoint is 1, so this returns 2.
        return cateDataList[pos].pagePoint+1;
    }

    public boolean hasNextPage(int pos){
        try {
            // A tab whose first page has not arrived yet leaves its entry null. That case is
            // caught, reported, and answered with false.
            if (cateDataList[pos].pagePoint < cateDataList[pos].totalPage) {
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            FirebaseUtil.sendCrashReport(e);
        }

        return false;
    }

    /** 画像取得終了 */
    public void initMatePageView2(int pos, CateRankResData res){
        // The adapter is re-set to rebuild the fragments, and the current page index is restored
        // afterwards. Only the list of the page at pos is replaced.
        int currentPage = mMatePager.getCurrentItem();

        // Only this tab's list is replaced. Setting the adapter again rebuilds the pages, and the
        // saved index keeps the user on the same tab.
        mMateAdapter.lvData[pos] = res.cateRankList;
        // This call creates a fresh fragment for pos, which also records it as that tab's scroll
        // holder.
        mMateAdapter.getItem(pos);
        mMatePager.setAdapter(mMateAdapter);
        mMatePager.setCurrentItem(currentPage);
    }

    /** カテゴリランキングを取得. */
    public void loadMateData(final int pos, final int pg) {
        // pos indexes cateIdArr, so this works only after getCateList has filled it.
        String cateId = cateIdArr[pos];
        String url=App.addUrlParam(App.httpHost+"/app/get_cate_rank.php?pg="+pg+"&cate_id="+cateId);
        Logger.d(TAG, " get_cate_rank url:" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CateRankResData resData;
                        try {
                            resData = new Gson().fromJson(response, CateRankResData.class);
                            Logger.d(TAG, " get_cate_rank data [" + pos +"]:" + response);
                            if (pg == 1) {
                                // The response is parsed a second time into its own object, which
                                // is the base that later pages are appended to.
                                cateDataList[pos] = new Gson().fromJson(response, CateRankResData.class);
                                // The page counter starts at 1 here. Later pages do not advance
                                // it; that is done through setLoadPagePoint.
                                cateDataList[pos].pagePoint = 1;
                                loadDataCnt++;

                                // 全カテゴリの1ページ目が揃ったらページャーを作る
                                if (loadDataCnt == titleArr.length) {
                                    for (int i=0; i<titleArr.length; i++){
                                        // Ads are added to every tab in one pass, only once all
                                        // first pages are present.
                                        cateDataList[i].cateRankList = getItemListData(i, cateDataList[i], null);
                                    }
                                    initMatePageView();
                                }
                            } else {
                                // A response reporting fewer than one page leaves the tab's list
                                // as it is.
                                if (resData.totalPage < 1) {
                                    return;
                                }

                                // The base list already holds ads from the earlier pass.
                                // addCateRankAd removes them and respaces the merged list.
                                cateDataList[pos].cateRankList = getItemListData(pos, cateDataList[pos], resData);

                                initMatePageView2(pos, cateDataList[pos]);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "respon:" + response);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
                Toast.makeText(CateRankActivity.this, "エラー", Toast.LENGTH_SHORT).show();
            }
        });
        app.addToRequestQueue(stringRequest);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ScrollTabHolder mListener = mMateAdapter.getScrollTabHolders().valueAt(position);
    }

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagerPosition) {
        if (mMatePager.getCurrentItem() != pagerPosition) {
            return;
        }
	}

    public void setLoadPagePoint(int pos){
        // Advances the page counter that getLoadPagePoint and hasNextPage read.
        cateDataList[pos].pagePoint++;
    }

    public void setMateData2(int position, int pg) {
        loadMateData(position, pg);
    }

    /**
     * The static sSozaiId and backCls are set before the start so that SozaiActivity can read them
     * when it is created. This screen is then finished.
     */
    public void toMateAct(String sSozaiId) {
        Intent intent = new Intent();
        intent.setClass(CateRankActivity.this, SozaiActivity.class);
        SozaiActivity.sSozaiId = sSozaiId;
        SozaiActivity.backCls = CateRankActivity.class;
        startActivitySafely(this, intent);

        overridePendingTransition(R.anim.next_in, R.anim.next_out);
        finish();
    }

    /**
     * Page Adapter for the viewPager.
     */
    public class PagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustTabProvider {
        private final SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
        private ScrollTabHolder mListener;

        CateRankItem[][] lvData;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mScrollTabHolders = new SparseArrayCompat<>();

            // Each tab's list is copied from cateDataList, in the same order as titleArr.
            lvData = new CateRankItem[titleArr.length][];

            int i = 0;
            for (CateRankResData data : cateDataList) {
                lvData[i] = data.getCateRankList();
                i++;
            }
        }

        @Override
        public int getCount() {
            return titleArr.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int pos) {
            Logger.w(TAG, "pos size:" + pos + ":" + lvData[pos].length);
            // Each call builds a new fragment from the current list for pos. It is also recorded
            // as the scroll holder for that pos, replacing any earlier one.
            ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) CateRankFragment.newInstance(pos, lvData[pos]);
            mScrollTabHolders.put(pos, fragment);
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArr[position];
        }

        @Override
        public View getPageCustResId(int position) {
            // The custom tab view combines the repeating icon with the shortened title.
            return getCustTabView(position, titleArr[position]);
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }
        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }
    }

    public static void startActivitySafely(Activity from, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of being started.
        if (intent == null) {
            return;
        }
        from.startActivity(intent);
    }
}

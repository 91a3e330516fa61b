/*
 * Drives the home screen: a startup request configures the app, then a pickup grid and four tabbed
 * item lists are fetched from the server with Volley and parsed with Gson. Each tab's first page
 * is requested in parallel, and a shared counter waits for all four before ad rows are inserted
 * and the pager is built. Later pages are merged into the stored tab data and the pager is
 * rebuilt. Scrolling a list slides a shared header up to a minimum height, and switching tabs
 * aligns the new list with the header. Any network error opens a dialog offering to restart the
 * app.
 */
package jp.co.melsavex.cocorostamp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.SparseArrayCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.Gson;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.co.melsavex.cocorostamp.astuetz.PagerSlidingTabStrip;
import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.DialogManager;
import jp.co.melsavex.cocorostamp.util.Logger;
import jp.co.melsavex.cocorostamp.util.Util;

import org.json.JSONObject;

/**
 * ホーム画面クラス
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ScrollTabHolder, ViewPager.OnPageChangeListener {
    /**
     * Number of tabs; sizes mateDataList and the adapter, and is the count of first-page responses
     * that must arrive before the pager is built.
     */
    public static final int TAB_CNT = 4;
    /**
     * Updated by onPageSelected and reset to 0 by onStart.
     */
    public static int PAGE_POSITION = 0; // 0~3: ranking, new, special, category
    // フラグ
    public static boolean pickClickEnble = true;
    private static final String TAG = HomeActivity.class.getSimpleName();
    private static final AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Static so the static changeBarstats can reach the bars; set in onCreate and cleared in
     * onDestroy, so changeBarstats needs a live home screen.
     */
    private static RelativeLayout mHeaderBar;
    private static RelativeLayout mFooterBar;
    public PagerSlidingTabStrip mTabStrip;
    // ListView Tab View
    public ViewPager mMatePager;
    public PagerAdapter mMateAdapter;
    /**
     * One parsed response per tab, indexed by tab position; an entry stays null until that tab's
     * first page has been parsed.
     */
    private final HomeMateResData[] mateDataList = new HomeMateResData[TAB_CNT];
    // Picks
    private GridLayout mPickupGridLayout;
    private HomePickResData pickResData;
    private int adstrNoPoint;
    /**
     * Last touch action seen by the activity, written by dispatchTouchEvent and onDown and read by
     * onShowPress.
     */
    private int touchStatus;
    private FragmentManager fragmentManager;
    // loading status
    private int loadDataCnt;

    /**
     * Header sizes in pixels, read from dimension resources in onCreate before any scroll callback
     * can use them.
     */
    private int mMinHeaderHeight;
    private int mHeaderHeight;
    /**
     * Most negative header translation allowed, minimum header height minus bar height; with 300
     * and 50 the header can move at most 250 px up.
     */
    private int mMinHeaderTranslation;
    private View mHeader;

    private ImageView mIvMenu;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_home;
    }

    /**
     * 初回アプリ起動処理
     */
    private void ApriStart() {
        // 起動時に通信
        String url = App.addUrlParam(App.httpHost + "/app/apri_start.php");
        // Startup request; its success callback starts both the pickup load and the first page of
        // every tab, so nothing else is fetched until it succeeds.
        Logger.d(TAG, "app_start url:" + url);

        JsonObjectRequest apriStrReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String res = response.toString();
                            Logger.d(TAG, " appri star respon:" + res);
                            Gson gson = new Gson();
                            ApriStartResponse apiData = gson.fromJson(res, ApriStartResponse.class);

                            // Configuration from the startup response must be applied before the
                            // next requests, since their URLs are built from App values.
                            App.initApiVal(apiData);

                            loadPickData();

                            // Page 1 is requested for all four tabs; loadMateData treats pagePoint
                            // 1 as the initial setup path.
                            setMateData( 1);

                        } catch (Exception e) {
                            Logger.e(TAG, "respon:" + response.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
                // A network failure offers a restart instead of leaving the screen empty.
                rebootActivity(HomeActivity.this);
            }
        });

        // Adding request to request queue
        app.addToRequestQueue(apriStrReq);
    }

    /**
     * 広告入りのデータに加工
     */
    private HomeMateItem[] addHomeMateAd(int pageIndex, HomeMateItem[] items) {

        // All AD data delete
        ArrayList<HomeMateItem> itemList = new ArrayList<>();
        // Ad rows are stripped first, because when a later page is merged the stored list already
        // holds ads and they are laid out again for the longer list.
        for (HomeMateItem item : items) {
            if (!item.isAdF() && !item.isAdG() && !item.isAdTop() && !item.isAdBottom())
                itemList.add(item);
        }

        ArrayList<HomeMateItem> tmpList = new ArrayList<>();
        // Add Top AD
        HomeMateItem newData = new HomeMateItem();
        // Every list begins with one AdF row, whatever the tab.
        newData.setAdF(true);
        tmpList.add(newData);

        // Add mid AD
        for (int i = 0; i < itemList.size(); i++) {

            // Tab 1 gets an AdF row before every 4th item, other tabs an AdG row before every
            // 10th; for tab 1 with 9 items the order is AdF, items 0 to 3, AdF, items 4 to 7, AdF,
            // item 8.
            if (pageIndex == 1) {
                if (i > 0 && (i % 4 == 0)) {
                    newData = new HomeMateItem();
                    newData.setAdF(true);
                    tmpList.add(newData);
                }

            } else {
                if (i > 0 && (i % 10 == 0)) {
                    newData = new HomeMateItem();
                    newData.setAdG(true);
                    tmpList.add(newData);

                }
            }
            tmpList.add(itemList.get(i));
        }

        // When no further page is available a closing AdG row marked as the end is appended; it
        // relies on pagePoint and totalPage of that tab already being stored.
        if (!hasNextPage(pageIndex)) {
            newData = new HomeMateItem();
            newData.setAdG(true);
            newData.setEnd(true);
            tmpList.add(newData);
        }

        return tmpList.toArray(new HomeMateItem[tmpList.size()]);
    }

    /**
     * ボトムバーの状態切替
     */
    public static void changeBarstats(int act) {
        //表示
        if (act == 0) {
            // リスナー処理を有効化
            pickClickEnble = true;
            // act 0 shows the footer and enables pick taps, act 1 hides it and disables them; any
            // other value changes nothing.
            mFooterBar.startAnimation(App.footerBarShowAniSet);
            mFooterBar.setVisibility(View.VISIBLE);
        }
        //非表示
        else if (act == 1) {
            // リスナー処理を無効化
            pickClickEnble = false;
            mFooterBar.startAnimation(App.footerBarHideAniSet);
            mFooterBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pick block shapes: each letter maps to a cell count and a layout holding cells named
     * pick_cell1 to pick_cellN and images pick_img1 to pick_imgN.
     */
    private enum Block {
        A, B, C, D, E;

        /**
         * Unknown or differently cased strings return null, so the caller's getLayoutId call
         * throws and initPick drops that block.
         */
        public static Block getName(String str) {
            switch (str) {
                case "A":
                    return A;
                case "B":
                    return B;
                case "C":
                    return C;
                case "D":
                    return D;
                case "E":
                    return E;
            }
            return null;
        }

        /**
         * C and D both hold three cells, in different layouts; the count bounds the loop in
         * createPickGridColumn.
         */
        public int getCells() {
            switch (this) {
                case A:
                    return 1;
                case B:
                    return 2;
                case C:
                    return 3;
                case D:
                    return 3;
                case E:
                    return 4;
            }
            return 0;
        }

        public int getLayoutId() {
            switch (this) {
                case A:
                    return R.layout.table_a;
                case B:
                    return R.layout.table_b;
                case C:
                    return R.layout.table_c;
                case D:
                    return R.layout.table_d;
                case E:
                    return R.layout.table_e;
            }

            return 0;
        }
    }

    /**
     * ピックの生成
     */
    private View createPickGridColumn(HomePickResData.PickData data) {
        // Requires the item list to have at least as many entries as the block has cells, or the
        // array access throws and initPick skips the block.
        Block type = Block.getName(data.getType());
        View gridColumnView = LayoutInflater.from(this).inflate(type.getLayoutId(), null);

        for (int i = 0; i < type.getCells(); i++) {
            final int col = i + 1;
            final int itemType = data.getItemList()[i].getItemType();

            // Cell and image views are looked up by composed resource names, so the layouts must
            // use exactly these ids for columns 1 to N.
            LinearLayout favImgco = gridColumnView.findViewById(getResources().getIdentifier("pick_cell" + col, "id", getPackageName()));

            ImageView imageView = gridColumnView.findViewById(getResources().getIdentifier("pick_img" + col, "id", getPackageName()));

            // Only A layouts are read for this flag view; in other block types it is looked up but
            // never touched.
            ImageView newFlag = gridColumnView.findViewById(getResources().getIdentifier("pick_img_new", "id", getPackageName()));
            final HomePickItem pickItem = data.getItemList()[i];
            final String icon = pickItem.getImgName();

            // In a single-cell block an item of type 1 shows the new flag and insets its image by
            // 40 px on every side.
            if (Block.A == type) {
                if (itemType == 1) {
                    newFlag.setVisibility(View.VISIBLE);
                    imageView.setPadding(40, 40, 40, 40);

                } else {
                    newFlag.setVisibility(View.GONE);
                }
            }
            // Type 6 places a rectangle ad into the cell, type 7 opens its action as a URL on
            // click, and every other type is handled by MyGestureListener through a gesture
            // detector.
            if (itemType == 6) { // 広告の場合
                favImgco.addView(AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle"));

            } else if (itemType == 7) {

                App.imageLoader(App.httpHost + icon, imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.openUrlWebBrowser(v.getContext(), pickItem.getAction(), true);
                    }
                });
            } else {

                App.imageLoader(App.httpHost + icon, imageView);

                // Concatenating with an empty string turns a null action into the text null
                // instead of failing.
                final String action = "" + pickItem.getAction();
                // gesture detection
                imageView.setTag(action);
                // A separate detector per image, each carrying that item's type and action into
                // the listener.
                final GestureDetectorCompat mDetector = new GestureDetectorCompat(this, new MyGestureListener(itemType, action));
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent ev) {
                        return mDetector.onTouchEvent(ev);
                    }
                });
            }
        }

        return gridColumnView;
    }

    /**
     * Concatenates the stored items with an optional next page and passes the result through
     * addHomeMateAd; a null addData only reapplies ads to the stored list.
     */
    private HomeMateItem[] getItemListData(int pageIndex, HomeMateResData baseData, HomeMateResData addData) {
        ArrayList<HomeMateItem> list = new ArrayList<>();
        Collections.addAll(list, baseData.sozaiList);

        // 追加データ
        if (addData != null) {
            Collections.addAll(list, addData.sozaiList);
        }

        HomeMateItem[] itemListData = list.toArray(new HomeMateItem[list.size()]);

        return addHomeMateAd(pageIndex, itemListData);
    }

    /**
     * ピックの表示
     */
    private void initPick() {
        // Clears the grid first, so a repeated call rebuilds the pick grid instead of appending to
        // it.
        mPickupGridLayout = findViewById(R.id.pick_area);
        mPickupGridLayout.removeAllViews();

        for (HomePickResData.PickData data : pickResData.getPickDataList()) {
            View itemView = null;
            // A block that fails to build leaves itemView null and is skipped, so one bad block
            // does not stop the rest.
            try {
                itemView = createPickGridColumn(data);

            } catch (Exception e){
               e.printStackTrace();
            }
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int width = size.x;

            // Each block is a square half the screen width; on a 1080 px wide display it is laid
            // out as 540 by 540.
            int cellWidth = (int) (width * 0.5);
            GridLayout.LayoutParams param =
                    new GridLayout.LayoutParams();

            param.width = cellWidth;
            param.height = cellWidth;
            // The loading dialog is dismissed once a block has been added; if every block fails it
            // stays up.
            if(itemView != null){
                mPickupGridLayout.addView(itemView, param);
                // Loading note UI off
                DialogManager.rmDialog();
            }

        }
    }

    /**
     * ピックデータ取得処理
     */
    private void loadPickData() {
        // リクエストURLの作成
        String url = App.addUrlParam(App.httpHost + "/app/get_home_pickup.php");

        Logger.d(TAG, "get_home_pickup url:" + url);

        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            String res = response.toString();
                            Logger.d(TAG, " get_home_pickup data:" + res);

                            Gson gson = new Gson();
                            // Kept in a field because initPick reads the pick data from it after
                            // the rewrite below.
                            pickResData = gson.fromJson(res, HomePickResData.class);

                            HomePickResData.PickData[] pickDataList = pickResData.getPickDataList();

                            // Only the last block is rewritten; its items may be swapped for
                            // web-page links according to the server flags.
                            HomePickResData.PickData pickData = pickDataList[pickDataList.length - 1];
                            HomePickItem[] pickItems = pickData.getItemList();

                            // Every candidate is type 7, so createPickGridColumn opens its URL on
                            // click, and each takes the image name of the item it replaces.
                            HomePickItem pageWebItem = new HomePickItem(pickResData.getHomePickupWebpageTitle(), "", 7, "1", App.optEtcPageUrl);
                            HomePickItem pageWebItemT00 = new HomePickItem(pickResData.getHomePickupWebpageTopTitle(), "", 7, "1", App.optEtcTopPageUrl);
                            HomePickItem pageWebItemT01 = new HomePickItem(pickResData.getHomePickupWebpageTopLeftTitle(), "", 7, "1", App.optEtcTopLeftPageUrl);
                            HomePickItem pageWebItemT11 = new HomePickItem(pickResData.getHomePickupWebpageTopRightTitle(), "", 7, "1", App.optEtcTopRightPageUrl);
                            HomePickItem pageWebItemB00 = new HomePickItem(pickResData.getHomePickupWebpageBottomTitle(), "", 7, "1", App.optEtcBottomPageUrl);
                            HomePickItem pageWebItemB01 = new HomePickItem(pickResData.getHomePickupWebpageBottomLeftTitle(), "", 7, "1", App.optEtcBottomLeftPageUrl);
                            HomePickItem pageWebItemB11 = new HomePickItem(pickResData.getHomePickupWebpageBottomRightTitle(), "", 7, "1", App.optEtcBottomRightPageUrl);
                            try {
                                // Slot mapping by block type: A uses the general flag for its one
                                // cell; B uses top and bottom; C top, bottom left and bottom
                                // right; D top left, top right and bottom; E the four corner
                                // flags.
                                switch (pickDataList[pickDataList.length - 1].getType()) {
                                    case "A": {
                                        if (pickResData.getHomePickupWebpageFlag()) {

                                            pageWebItem.imgName = pickItems[0].imgName;

                                            pickItems[0] = pageWebItem;
                                        }
                                        break;
                                    }
                                    case "B": {
                                        if (pickResData.getHomePickupWebpageTopFlag()) {
                                            pageWebItemT00.imgName = pickItems[0].imgName;
                                            pickItems[0] = pageWebItemT00;
                                        }
                                        if (pickResData.getHomePickupWebpageBottomFlag()) {
                                            pageWebItemB00.imgName = pickItems[1].imgName;
                                            pickItems[1] = pageWebItemB00;
                                        }
                                        break;
                                    }
                                    case "C": {
                                        if (pickResData.getHomePickupWebpageTopFlag()) {
                                            pageWebItemT00.imgName = pickItems[0].imgName;
                                            pickItems[0] = pageWebItemT00;
                                        }
                                        if (pickResData.getHomePickupWebpageBottomLeftFlag()) {
                                            pageWebItemB01.imgName = pickItems[1].imgName;
                                            pickItems[1] = pageWebItemB01;
                                        }
                                        if (pickResData.getHomePickupWebpageBottomRightFlag()) {
                                            pageWebItemB11.imgName = pickItems[2].imgName;
                                            pickItems[2] = pageWebItemB11;
                                        }
                                        break;
                                    }
                                    case "D": {
                                        if (pickResData.getHomePickupWebpageTopLeftFlag()) {
                                            pageWebItemT01.imgName = pickItems[0].imgName;
                                            pickItems[0] = pageWebItemT01;
                                        }
                                        if (pickResData.getHomePickupWebpageTopRightFlag()) {
                                            pageWebItemT11.imgName = pickItems[1].imgName;
                                            pickItems[1] = pageWebItemT11;
                                        }
                                        if (pickResData.getHomePickupWebpageBottomFlag()) {
                                            pageWebItemB00.imgName = pickItems[2].imgName;
                                            pickItems[2] = pageWebItemB00;
                                        }
                                        break;
                                    }
                                    case "E": {
                                        if (pickResData.getHomePickupWebpageTopLeftFlag()) {
                                            pageWebItemT01.imgName = pickItems[0].imgName;
                                            pickItems[0] = pageWebItemT01;
                                        }
                                        if (pickResData.getHomePickupWebpageTopRightFlag()) {
                                            pageWebItemT11.imgName = pickItems[1].imgName;
                                            pickItems[1] = pageWebItemT11;
                                        }
                                        if (pickResData.getHomePickupWebpageBottomLeftFlag()) {
                                            pageWebItemB01.imgName = pickItems[2].imgName;
                                            pickItems[2] = pageWebItemB01;
                                        }
                                        if (pickResData.getHomePickupWebpageBottomRightFlag()) {
                                            pageWebItemB11.imgName = pickItems[3].imgName;
                                            pickItems[3] = pageWebItemB11;
                                        }
                                        break;
                                    }
                                }
                            } catch (Exception e){
                                // A failure while swapping items is only logged and the grid is
                                // still built with whatever items it has.
                                Logger.e(TAG, "respon:" + response.toString());
                                e.printStackTrace();
                            }
                            initPick();
                        } catch (Exception e) {
                            // A parse failure of the response leaves the grid empty and does not
                            // open the restart dialog.
                            Logger.e(TAG, "respon:" + response.toString());
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
                rebootActivity(HomeActivity.this);
            }
        });

        // Adding request to request queue
        app.addToRequestQueue(strReq);
    }

    /**
     * エラー時の再起動アラート
     */
    private void rebootActivity(final Activity act) {

        // Builder errors are swallowed, so a failure to show the dialog leaves the screen as it
        // is.
        try {

            AlertDialog.Builder alertDlg = new AlertDialog.Builder(act);
            alertDlg.setTitle("");
            alertDlg.setMessage("エラーが発生しました。再起動しますか？");
            alertDlg.setPositiveButton(
                    act.getString(R.string.text_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes relaunches the app from its launch intent and clears the
                            // existing task, then ends this screen.
                            Intent it = act.getPackageManager()
                                    .getLaunchIntentForPackage(act.getPackageName());
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            act.startActivity(it);
                            act.finish();
                        }
                    });
            // No only ends this screen.
            alertDlg.setNegativeButton(
                    act.getString(R.string.text_finish),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            act.finish();

                        }
                    });

            // Touches outside the dialog do not dismiss it.
            alertDlg.show().setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before any child view handles the event, so touchStatus holds the newest action by the
     * time gesture callbacks fire.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        touchStatus = e.getAction();
        return super.dispatchTouchEvent(e);
    }

    /**
     * Next page number to request for a tab; with pagePoint 2 it returns 3. Requires that tab's
     * first page to be loaded.
     */
    public int getLoadPagePoint(int pageIndex) {
        return mateDataList[pageIndex].pagePoint + 1;
    }

    /**
     * Estimates a list's scroll offset by treating every row as tall as the first visible child,
     * adding the header height once the first row has scrolled away.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        // With first visible position 2, child height 100, child top -30 and header height 200,
        // the result is 30 + 200 + 200 = 430.
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * True while the stored page number is below the server's page total; with pagePoint 2 and
     * totalPage 5 more pages exist.
     */
    public boolean hasNextPage(int pageIndex) {
        return mateDataList[pageIndex].pagePoint < mateDataList[pageIndex].totalPage;
    }

    /**
     * ページタブをセットアップ
     */
    public void initMatePageView() {
        Logger.d(TAG, "== initMatePageView ==");
        // Tab setting
        mTabStrip = findViewById(R.id.tabs);
        mTabStrip.setTabPaddingLeftRight(0);
        mTabStrip.setIndicatorColorResource(R.color.green);
        mMatePager = findViewById(R.id.mate_pager);
        // All four tabs are kept alive offscreen, so switching tabs does not recreate their
        // fragments.
        mMatePager.setOffscreenPageLimit(TAB_CNT);
        fragmentManager = getSupportFragmentManager();
        mMateAdapter = new PagerAdapter(fragmentManager);
        // The activity becomes the scroll listener handed to each fragment the adapter creates,
        // which routes list scrolls to onScroll.
        mMateAdapter.setTabHolderScrollingContent(this);
        mMatePager.setAdapter(mMateAdapter);
        // The tab strip takes its tabs from the adapter, so the adapter must be set on the pager
        // first.
        mTabStrip.setViewPager(mMatePager);

        // Page changes are observed through the tab strip, which forwards them to onPageSelected.
        mTabStrip.setOnPageChangeListener(this);
    }

    /**
     * Swaps one tab's items into the adapter and rebuilds the pager while keeping the visible tab.
     */
    public void initMatePageView2(int destPageIndex, HomeMateResData destData) {
        // Read before the adapter is set again, since resetting it would otherwise lose the
        // selected tab.
        int currentPageIndex = mMatePager.getCurrentItem();
        // Data over write
        mMateAdapter.lvData[destPageIndex] = destData.sozaiList;
        // Fragment Change
        mMateAdapter.getItem(destPageIndex);
        // Setting the adapter again rebuilds the pages from lvData, so the visible tab is selected
        // again afterwards.
        mMatePager.setAdapter(mMateAdapter);
        mMatePager.setCurrentItem(currentPageIndex);
    }

    /**
     * Mateデータのロード
     */
    public void loadMateData(final int pageIndex, final int pagePoint) {

        // リクエストURLの作成
        String url = App.addUrlParam(App.httpHost + "/app/get_home_sozai.php?pg=" + pagePoint + "&kubun=" + (pageIndex + 1));
        // kubun is the tab position plus one, so the tabs request kubun 1 to 4; pg is the page
        // number.
        Logger.d(TAG, "get_home_sozai url:" + url);
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String res = response.toString();
                            Logger.d(TAG, " get_home_sozai data [" + pageIndex + "]:" + res);

                            // 初回はすべてロード＆セットアップ
                            if (pagePoint == 1) {
                                try {
                                    Gson gson = new Gson();

                                    // First page of a tab: the response is stored and marked as
                                    // page 1, whatever the server sent.
                                    HomeMateResData data = gson.fromJson(res, HomeMateResData.class);
                                    mateDataList[pageIndex] = data; // 格納
                                    mateDataList[pageIndex].pagePoint = 1;

                                    // Responses arrive in any order; the pager is built only after
                                    // the fourth has been counted, and if one first page never
                                    // parses the pager is never built.
                                    loadDataCnt++;
                                    // 全部ロードしたらタブの生成
                                    if (loadDataCnt == TAB_CNT) {
                                        // 広告追加
                                        for (int i = 0; i < TAB_CNT; i++) {
                                            // Ads are added only once all tabs are stored, because
                                            // addHomeMateAd reads each tab's page state through
                                            // hasNextPage.
                                            mateDataList[i].sozaiList = getItemListData(i, mateDataList[i], null);
                                        }
                                        initMatePageView();

                                        // Reset after setup so that a later setMateData round
                                        // counts from zero again.
                                        loadDataCnt = 0;
                                    }

                                } catch (Exception e) {
                                    // A first-page parse failure is only logged; the count stays
                                    // short and the pager is not built.
                                    Logger.e(TAG, "json error:" + Arrays.toString(e.getStackTrace()));
                                }
                            }
                            // 2ページ目以降追加読み込み
                            else {
                                Gson gson = new Gson();
                                // Later page: the response is parsed and appended to the tab's
                                // stored items.
                                HomeMateResData data = gson.fromJson(res, HomeMateResData.class);

                                // 0件だった場合何もしない
                                if (data.totalPage < 1) {
                                    // A response with no pages leaves the stored list and the
                                    // pager unchanged.
                                    return;
                                }
                                // 格納
                                mateDataList[pageIndex].sozaiList = getItemListData(pageIndex, mateDataList[pageIndex], data);

                                // Fragment の更新
                                initMatePageView2(pageIndex, mateDataList[pageIndex]);

                            }
                        } catch (Exception e) {
                            // Parse or merge failures on later pages are logged and leave the
                            // current list as it is.
                            Logger.e(TAG, "respon:[" + pageIndex + "] " + response.toString());
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error: ", error.getMessage());
                rebootActivity(HomeActivity.this);
            }
        });

        // Adding request to request queue
        app.addToRequestQueue(strReq);
    }

    /**
     * OnClickListener
     */
    @Override
    public void onClick(View view) {
        //リンク設定
        if (view == mFooterBar) {
            // The footer bar opens the favorites screen with a flip animation.
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, FavoriteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        }
        if (view == mIvMenu) {
            // The menu icon opens the settings screen with an upward animation.
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, SettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.up_in, R.anim.up_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Header sizes are read before any list exists, because onScroll and getScrollY depend on
        // them.
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        mMinHeaderTranslation = -mMinHeaderHeight + getResources().getDimensionPixelSize(R.dimen.header_bar_height);

        // The bars and header must be looked up after this call, since findViewById searches the
        // content view set here.
        setContentView(R.layout.activity_home);

        // ヘッダーの高さを取得
        mHeader = findViewById(R.id.header);

        // Stored in the static fields, so changeBarstats acts on this screen's bars.
        mHeaderBar = findViewById(R.id.home_header_bar);
        mFooterBar = findViewById(R.id.home_footer_bar);

        mIvMenu = findViewById(R.id.home_header_menu);

        // イベント処理登録
        mFooterBar.setOnClickListener(this);
        mHeaderBar.setOnClickListener(this);
        mIvMenu.setOnClickListener(this);

        // 広告の事前ロード
        AdsUtil.getInstance().interstitialLoad(App.currentActivity, "YOUR_AD_UNIT_ID");
        // Banner and rectangle ad views are requested in advance; createPickGridColumn later asks
        // for the rectangle one again.
        AdsUtil.getInstance().getAdView(App.currentActivity, "banner"); //ホームバナー
        AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle"); //スポンサー


        // Dialog表示
        DialogManager.dispDialog(this);

        // 起動処理
        ApriStart();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed in case the screen closes while a request is still
        // running.
        DialogManager.rmDialog();
        // The static bars are released unless a newer Home has already taken them over.
        if (mFooterBar == findViewById(R.id.home_footer_bar)) {
            mHeaderBar = null;
            mFooterBar = null;
        }
    }

    /**
     * ViewPager
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Aligns the newly selected list with the header's current visible height so the header does
     * not jump on a tab change.
     */
    @Override
    public void onPageSelected(int position) {
        // タブ選択されたらView初期位置設定
        PAGE_POSITION = position;

        // Looks up the holder registered by the adapter's getItem for that tab.
        ScrollTabHolder currentHolder = mMateAdapter.getScrollTabHolders().valueAt(position);
        // A missing holder is only logged here; the call below then throws and is caught.
        if (currentHolder == null) {
            Logger.e(TAG, "currentHolder is null:" + position);
        }
        try {
            // Header height plus its negative translation plus 2; a 300 px header moved up 100 px
            // gives 202.
            currentHolder.adjustScroll((int) (mHeader.getHeight() + mHeader.getTranslationY()) + 2);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Called by each fragment's list; only the list of the visible tab moves the header.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {
        // スクロールイベントが通知したitemPositionとcurrentPosの一致だけ処理を行う
        if (mMatePager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // Header follows the scroll but stops at mMinHeaderTranslation; with a limit of -250,
            // scrolling 100 gives -100 and scrolling 400 gives -250.
            mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    /**
     * Nothing to do here; the activity only relays scrolls, and the fragments adjust their own
     * lists.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
    }

    /**
     * Each time the screen becomes visible the recorded page position goes back to the first tab.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // ポジションリセット
        PAGE_POSITION = 0;
    }

    /**
     * Advances a tab's stored page number; hasNextPage and getLoadPagePoint read the new value.
     */
    public void setLoadPagePoint(int pageIndex) {
        mateDataList[pageIndex].pagePoint++;
    }

    /**
     * 素材データのロード
     */
    public void setMateData( final int pagePoint) {
        // Resetting the counter before the requests makes loadMateData wait for a full set of four
        // new first pages.
        loadDataCnt = 0;
        for (int i = 0; i < TAB_CNT; i++) {
            loadMateData(i, pagePoint);
        }
    }

    /**
     * Loads one page for a single tab; pages above 1 are merged into the stored list.
     */
    public void setMateData2(final int pageIndex, final int pagePoint) {
        loadMateData(pageIndex, pagePoint);

    }

    /**
     * Target screen depends on the visible tab: 0 series, 1 item, 2 special, 3 category; the ids
     * are passed through static fields of the target classes before it starts.
     */
    public void toNextAction(HomeMateItem item) {
        Intent intent = new Intent();

        switch (mMatePager.getCurrentItem()) {
            case 0:
                // シリーズ画面へ遷移
                intent.setClass(HomeActivity.this, SeriesActivity.class);
                SeriesActivity.sSeriesId = item.getSeriesId();
                SozaiActivity.backCls = HomeActivity.class;

                break;
            case 1:
                // 素材画面へ遷移
                intent.setClass(HomeActivity.this, SozaiActivity.class);
                SozaiActivity.sSozaiId = item.getSozaiId();
                SozaiActivity.backCls = HomeActivity.class;

                break;
            case 2:
                // 特集画面へ遷移
                intent.setClass(HomeActivity.this, SpecialActivity.class);
                SpecialActivity.sSozaiId = item.getSozaiId();
                SpecialActivity.sSpecialId = item.getSpecialId();
                SpecialActivity.backCls = HomeActivity.class;
                break;
            case 3:
                // カテゴリー画面へ遷移
                intent.setClass(HomeActivity.this, CateActivity.class);
                CateActivity.sCateId = item.getCateId();
                CateActivity.sCateTitle = item.getName();
                break;
        }
        // For a tab position outside 0 to 3 the intent has no target class.
        startActivity(intent);
        overridePendingTransition(R.anim.next_in, R.anim.next_out);
    }

    /**
     * Opens the item screen for the given id regardless of the visible tab.
     */
    public void toNextActionFromNew(final String id) {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, SozaiActivity.class);
        SozaiActivity.sSozaiId = id;
        SozaiActivity.backCls = HomeActivity.class;
        startActivity(intent);
        overridePendingTransition(R.anim.next_in, R.anim.next_out);
    }

    /**
     * Builds a fresh HomeMateFragment for each tab from lvData and records each one as a scroll
     * holder keyed by tab position.
     */
    public class PagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private final String[] TAB_TITLES = new String[]{"ランク", "新着", "特集", "カテゴリ"};
        private final SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
        private ScrollTabHolder mListener;
        /**
         * Each row is replaced by a tab's item array in the constructor and by initMatePageView2,
         * so the initial inner size is never used.
         */
        final HomeMateItem[][] lvData = new HomeMateItem[TAB_TITLES.length][HomeActivity.TAB_CNT];

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            Logger.w(TAG, "new PagerAdapter");

            // Filled by getItem; onPageSelected reads the holder of the selected tab from here.
            mScrollTabHolders = new SparseArrayCompat<>();

            for (int i = 0; i < TAB_CNT; i++) {
                // Reads every entry of mateDataList, so the adapter may only be built after all
                // four first pages have been parsed.
                lvData[i] = HomeActivity.this.mateDataList[i].sozaiList;
                getItem(i);
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        /**
         * Creates a new fragment on each call and overwrites the holder stored for that position.
         */
        @Override
        @NonNull
        public Fragment getItem(int position) {
            Fragment fragment = HomeMateFragment.newInstance(position, lvData[position]);
            // Casts the fragment, so HomeMateFragment must extend ScrollTabHolderFragment.
            mScrollTabHolders.put(position, (ScrollTabHolderFragment) fragment);
            // In the constructor mListener is not yet set, so fragments created there get no
            // scroll listener; later calls attach it.
            if (mListener != null) {
                ((ScrollTabHolderFragment) fragment).setScrollTabHolder(mListener);
            }

            return fragment;
        }

        /**
         * Icon drawables are resolved by name per tab position, in the same order as the titles.
         */
        @Override
        public int getPageIconResId(int position) {
            final String[] icons = new String[]{"topmenu_rank", "topmenu_new", "topmenu_toku", "topmenu_cate"};
            return HomeActivity.this.getResources().getIdentifier(icons[position],
                    "drawable", HomeActivity.this.getPackageName());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }

        /**
         * The returned map is the adapter's own, so changes made through it affect later lookups.
         */
        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            Logger.w(TAG, "##mScrollTabHolders:" + mScrollTabHolders.size());
            return mScrollTabHolders;
        }

        /**
         * Must be called before the adapter is set on the pager so fragments created from then on
         * get the listener.
         */
        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed. The fragments are kept by tag
         * and only their views are rebuilt from lvData.
         */
        @Override public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    // ピックのタップ検出
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        long start = 0;
        final int itemType;
        final String action;

        /**
         * Each listener carries the item type and action of one pick image.
         */
        MyGestureListener(final int itemType, final String action) {
            this.itemType = itemType;
            this.action = action;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            Logger.d(TAG, "onDoubleTap");
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent ev) {
            Logger.d(TAG, "onDoubleTapEvent");
            return false;
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            Logger.d(TAG, "onDown");
            // Records the press time and marks a fresh press in touchStatus.
            start = System.currentTimeMillis();
            touchStatus = MotionEvent.ACTION_DOWN;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
            Logger.d(TAG, "onFling"
            );
            return super.onFling(ev1, ev2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent ev) {
            Logger.d(TAG, "onLongPress:" + ev.getAction());

        }

        @Override
        public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
            Logger.d(TAG, "onScroll:" + distanceY);
            return super.onScroll(ev1, ev2, distanceX, distanceY);
        }

        /**
         * Navigation happens here, not in a tap callback, and only when the activity last saw the
         * finger lifted.
         */
        @Override
        public void onShowPress(MotionEvent ev) {
            Logger.d(TAG, "onShowPress");
            if (touchStatus != MotionEvent.ACTION_UP) {
                return;
            }

            // Taps are ignored while the footer bar is hidden by changeBarstats.
            if (pickClickEnble) {
                // Item types 1 to 4 open the item, series, special and category ranking screens
                // with the action as the id; type 5 opens a fixed address in the browser.
                if (itemType == 1) { // 素材
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, SozaiActivity.class);
                    SozaiActivity.sSozaiId = action;
                    SozaiActivity.backCls = HomeActivity.class;
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_in, R.anim.next_out);
                } else if (itemType == 2) { // シリーズ
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, SeriesActivity.class);
                    SeriesActivity.sSeriesId = action;
                    SeriesActivity.backCls = HomeActivity.class;
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_in, R.anim.next_out);
                } else if (itemType == 3) { // 特集
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, SpecialActivity.class);
                    SpecialActivity.sSpecialId = action;
                    SpecialActivity.backCls = HomeActivity.class;
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_in, R.anim.next_out);
                } else if (itemType == 4) { // ランキング
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, CateRankActivity.class);
                    CateRankActivity.sCateId = action;
                    startActivity(intent);
                    overridePendingTransition(R.anim.next_in, R.anim.next_out);
                } else if (itemType == 5) { // WebBrowser
                    Util.openUrlWebBrowser(weakActivity.get(), "http://ads.stampshop.example/ads/", true);

                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            Logger.d(TAG, "onSingleTapConfirmed");
            return false;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            Logger.d(TAG, "click me");
            return true;
        }
    }
}

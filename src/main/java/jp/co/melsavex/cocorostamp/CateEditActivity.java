/*
 * Lets the user reorder categories and sends the new order to the server. onCreate wires the back
 * and footer buttons and requests the category list. The response is stored in itemList, and only
 * then is a CateEditListFragment added under the tag "dslvTag". setCateEditData records the
 * fragment's current order as JSON: as the old order when its flag is 0, and as the new order
 * otherwise. onPause posts the new order whenever the two differ.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.melsavex.cocorostamp.util.Logger;

import org.json.JSONObject;

public class CateEditActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
    private static final String TAG = CateEditActivity.class.getSimpleName();
    /**
     * Must match the tag literal used when the fragment is added in loadCateDataFromApi, or
     * setCateEditData cannot find the fragment.
     */
    private final String mTag = "dslvTag";
    private ScrollView mScrollView;
    public RelativeLayout mHeaderBar;
    public RelativeLayout mFooterBar;
    public CateEditListFragment mFragment;
    private ImageView btnBack ;
    private String oldCateData;
    private String newCateData;
    Boolean isTouch = false;
    public CateItem[] itemList ;
    /**
     * Static, so the screen that launches this one can set where back leads; it defaults to
     * CateRankActivity.
     */
    public static  Class<?>  backCls = CateRankActivity.class;
    private CateResData cateResData;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_cate_edit;
    }

    private void loadCateDataFromApi() {
        String requestURL = App.httpHost + "/app/get_cate_list.php";
        requestURL = App.addUrlParam(requestURL);
        Logger.d(TAG, "cate edit/ get_cate_rank url:" + requestURL);

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, requestURL, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    final String result = response.toString();
                    Logger.d(TAG," cate edit/ get_home_sozai data:" + result);
                    final Gson gson = new Gson();
                    final CateResData homeStampResData = gson.fromJson(result , CateResData.class);
                    cateResData = homeStampResData ;
                    itemList = homeStampResData.getCateItemList();
                    // commitAllowingStateLoss lets the add go through even if the response arrives
                    // after the activity saved its state, where commit would throw. If the request
                    // fails, no fragment is added and the list stays empty.
                    getSupportFragmentManager().beginTransaction().add(R.id.cate_edit_framelayout, mFragment, "dslvTag").commitAllowingStateLoss();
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


    @Override
    public void onClick(View view) {

        if (view == btnBack) {
            Intent intent = new Intent();
            intent.setClass(this, backCls);
            startActivity(intent);
            finish();
        } else if (view == mFooterBar) {
            Intent intent = new Intent();
            intent.setClass(this, FavoriteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No saved fragment is restored: the list fragment is added anew once the list is loaded.
        super.onCreate(null);
        btnBack = findViewById(R.id.cate_edit_header_back);
        btnBack.setOnClickListener(this);
        mFooterBar = findViewById(R.id.cate_edit_footer_bar);
        mFooterBar.setOnClickListener(this);
        mFragment = new CateEditListFragment();
        // The fragment is created before the request starts, so mFragment exists when the response
        // adds it.
        loadCateDataFromApi();

    }

    @Override
    protected void onPause() {
        // super.onPause pauses the list fragment, which records the edited order first, so
        // changes are sent whenever the screen leaves the foreground, including on back.
        super.onPause();
        saveNewSort();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A drag hides the footer and the first non-move action shows it again; returning false
        // leaves the touch to the view.
        boolean isMove = event.getAction() == MotionEvent.ACTION_MOVE ? true : false;
        if (isMove != isTouch) {
            setFooterButtonAnima(!isMove);
            isTouch = isMove;
        }
        return false;
    }

    public void saveNewSort() {
        try {
            // oldCateData is null until the first order is recorded; equals then throws, and the
            // catch below skips sending. Matching orders send nothing either.
            if (!oldCateData.equals(newCateData)) {
                Logger.d(TAG, "oldcate:" + oldCateData);
                Logger.d(TAG, "newcate:" + newCateData);
                sendNewSortReq(newCateData);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void sendNewSortReq(final String sortData) {

        // Unlike the GET requests, this URL is not passed through App.addUrlParam; device and
        // version details go as POST form fields.
        String requestURL = App.httpHost + "/app/save_cate_change.php";
        Logger.d(TAG, "save_cate_change url:" + requestURL);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server reply is only logged, and a failed save is not retried.
                Logger.d("Response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", App.macAddress);
                params.put("appver", App.versionCode);
                params.put("osver", App.deviceName);
                // sdata carries the JSON array built by setCateEditData, for example ["3","7"].
                params.put("sdata", sortData);



                return params;
            }
        };
        // Adding request to request queue
        app.addToRequestQueue(stringRequest);
    }






    public void setCateEditData(int mFlag) {
        // Requires the fragment to have been added already, since it is looked up by tag.
        ArrayList<String> mData = ((CateEditListFragment) getSupportFragmentManager().findFragmentByTag(this.mTag)).getItemEditRes();
        ArrayList<String> sortList = new ArrayList();
        int i = 0;
        while (true) {
            if (i >= mData.size()) {
                break;
            } else if (!TextUtils.isEmpty(mData.get(i))) {
                sortList.add(mData.get(i));
            }
            i++;
        }
        String cateData = new Gson().toJson(sortList);
        if (mFlag == 0) {
            this.oldCateData = cateData;
        } else {
            this.newCateData = cateData;
        }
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

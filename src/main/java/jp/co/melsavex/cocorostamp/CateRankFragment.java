package jp.co.melsavex.cocorostamp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.co.melsavex.cocorostamp.util.Logger;

/**
 * One category ranking page. Its page index comes from the arguments, and its items come from the
 * lvData slot at that index.
 */
public class CateRankFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    private static final String TAG = CateRankFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";
    /**
     * One slot per category tab, shared by all instances. CateRankActivity sizes it to the tab
     * count before the pager builds any page, and newInstance replaces the items every fragment at
     * that position reads.
     */
    public static CateRankItem[][] lvData;
    public CateRankAdapter mAdapter;
    private int upflag = 0;
    private int mPosition;
    private ListView mListView;
    private CateRankActivity mCateRankActivity;

    /**
     * position must be below the length of lvData. The data is stored before the fragment exists.
     */
    public static Fragment newInstance(int position, CateRankItem[] data) {
        CateRankFragment f = new CateRankFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        lvData[position] = data;
        f.setArguments(b);
        return f;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // The list has no header placeholder, so item 0 is the first ranking row. If scrollHeight
        // is 0 and the list is already past that row, the position is kept. Otherwise item 0 is
        // placed scrollHeight pixels below the top.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        mListView.setSelectionFromTop(0, scrollHeight);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Logger.d(TAG, "cateRankFrag onAttach");
        super.onAttach(context);
        mCateRankActivity = (CateRankActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "cateRankFrag onCreate");
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting the flag lets a freshly created view trigger one more page load.
        upflag = 0;
        View rootView = inflater.inflate(R.layout.fragment_cate_rank, container, false);
        mListView = rootView.findViewById(R.id.cate_rank_listView);
        return rootView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once, when the last item is visible, the list is not at its top, and
        // the activity reports a next page. The data is requested at the current load point before
        // that point is advanced.
        if (firstVisibleItem != 0 && totalItemCount == firstVisibleItem + visibleItemCount && upflag == 0 && mCateRankActivity.hasNextPage(mPosition)) {
            upflag = 1;
            mCateRankActivity.setMateData2(mPosition, mCateRankActivity.getLoadPagePoint(mPosition));
            mCateRankActivity.setLoadPagePoint(mPosition);
        }
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling leaves the bar state unchanged.
        if (scrollState == SCROLL_STATE_IDLE) {
            CateRankActivity.changeBarstats(0);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            CateRankActivity.changeBarstats(1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnScrollListener(this);
        try {
            // If this throws NullPointerException (no items for this page, as after the process
            // was re-created), mAdapter keeps its earlier value, which may be null, and that
            // value is passed to setAdapter.
            mAdapter = new CateRankAdapter(mCateRankActivity, R.layout.listview_cate_rank_item, lvData[mPosition]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "cateRankFrag onViewCreated");
        mListView.setAdapter(mAdapter);
    }
}

/*
 * One tab page of the home list. newInstance stores the tab's items in the shared static lvData
 * slot for its position and puts the position in the arguments. onViewCreated later builds a
 * HomeMateAdapter from that slot, so newInstance must run before the fragment's view is created.
 * Scrolling to the end asks HomeActivity for the next page, and scroll events are passed on to the
 * tab holder and to the bar state.
 */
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

public class HomeMateFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    private static final String TAG = HomeMateFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";
    /**
     * Four slots indexed by tab position 0 to 3; any other position throws in newInstance. The
     * slots are shared by all instances, so a later newInstance for the same position replaces the
     * data.
     */
    public static final HomeMateItem[][] lvData = new HomeMateItem[4][];
    public HomeMateAdapter mAdapter;
    /**
     * 0 allows a next-page request, and 1 blocks it until onCreateView resets it, so each view
     * creation requests at most one page.
     */
    private int upflag = 0;
    private int mPosition;
    private ListView mListView;
    private HomeActivity mHomeActivity;

    public static Fragment newInstance(int position, HomeMateItem[] data) {
        HomeMateFragment f = new HomeMateFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        lvData[position] = data;
        f.setArguments(b);
        return f;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Row 0 is the header placeholder; with scrollHeight 0 and the list already past it, the
        // position is kept, otherwise the first data row is placed scrollHeight pixels from the
        // top.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        mListView.setSelectionFromTop(1, scrollHeight);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        Logger.d(TAG, "mateFrag onAttach");
        super.onAttach(context);
        mHomeActivity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "mateFrag onCreate");
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        upflag = 0;
        View rootView = inflater.inflate(R.layout.fragment_home_mate, container, false);
        mListView = rootView.findViewById(R.id.listView);
        View placeHolderView = inflater.inflate(R.layout.view_home_mate_header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);
        return rootView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 5, visible 7, total 12 puts the last row on screen. firstVisibleItem != 0
        // stops a request when the whole list fits without scrolling. The page is loaded at the
        // current load point, and then the point is advanced.
        if (firstVisibleItem != 0 && totalItemCount == firstVisibleItem + visibleItemCount && upflag == 0 && mHomeActivity.hasNextPage(mPosition)) {
            upflag = 1;
            mHomeActivity.setMateData2(mPosition, mHomeActivity.getLoadPagePoint(mPosition));
            mHomeActivity.setLoadPagePoint(mPosition);
        }
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling leaves the bar state unchanged.
        if (scrollState == SCROLL_STATE_IDLE) {
            HomeActivity.changeBarstats(0);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            HomeActivity.changeBarstats(1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnScrollListener(this);
        // A null lvData slot makes the ArrayAdapter constructor throw NullPointerException,
        // leaving mAdapter as it was for setAdapter.
        try {
            mAdapter = new HomeMateAdapter(mHomeActivity, R.layout.listview_home_mate_item, lvData[mPosition], mPosition);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "mateFrag onActivityCreated");
        mListView.setAdapter(mAdapter);
        // Tab 1 shows grid rows, drawn without dividers.
        if (mPosition == 1) {
            mListView.setDivider(null);
        }
    }
}

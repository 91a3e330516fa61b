package jp.co.melsavex.cocorostamp;

import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

/**
 * Base of the pager's list pages. Each page reports its list scrolling, tagged with its page
 * index, to the holder set through setScrollTabHolder (the hosting activity).
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    /**
     * Null until setScrollTabHolder is called. Subclasses check it before forwarding.
     */
    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    /**
     * A tagged scroll event that reaches this page is passed on to its own holder unchanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, pagePosition);
        }
    }
}

/*
 * Declares two callbacks: one takes a scroll height, the other receives list scroll events along
 * with a page position.
 */
package jp.co.melsavex.cocorostamp;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    public void adjustScroll(final int scrollHeight);
    void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount, final int pagePosition);
}

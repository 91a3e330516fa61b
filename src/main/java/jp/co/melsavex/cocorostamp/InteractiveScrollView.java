/*
 * Tells one registered listener when a scroll change leaves the bottom of the last child exactly
 * level with the bottom of the visible area.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {
    OnBottomReachedListener mListener;

    public InteractiveScrollView(Context context) {
        super(context);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnBottomReachedListener {
        public void onBottomReached();
    }

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return mListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(getChildCount() - 1);
        // diff is the gap between the last child's bottom and the viewport's bottom edge. For
        // example, a child bottom of 2000, a height of 800 and scrollY 1200 give 0 and fire the
        // listener. Only an exact 0 triggers it.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if (diff == 0) {
            if (mListener != null) {
                mListener.onBottomReached();
            }
        }
        // The listener runs before the superclass handles the scroll change.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mListener = listener;
    }
}

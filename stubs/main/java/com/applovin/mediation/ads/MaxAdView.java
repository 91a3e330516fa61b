/*
 * Stand-in for the AppLovin MAX SDK's MaxAdView (banner and MREC). A plain grey box of fixed
 * height (50dp banner, 250dp MREC) that reads "AD banner" or "AD rectangle" once loadAd has
 * filled it. No network, and it never refreshes.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;

public class MaxAdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView label;
    private final String text;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Activity activity) {
        super(activity);
        boolean mrec = adFormat == MaxAdFormat.MREC;
        text = mrec ? "AD rectangle" : "AD banner";
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round((mrec ? 250 : 50) * density)));
        setBackgroundColor(Color.LTGRAY);
        label = new TextView(activity);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills the box through a post on the main looper, as a real load answers later.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                label.setText(text);
            }
        });
    }

    /**
     * The stand-in never refreshes, so there is nothing to resume.
     */
    public void startAutoRefresh() {
    }

    /**
     * The stand-in never refreshes, so there is nothing to stop.
     */
    public void stopAutoRefresh() {
    }

    /**
     * Drops a fill still pending. The box stays as it is on the screen that holds it.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a countdown of remaining whole seconds as a centered text label drawn over a
 * ProgressRingView that fills the same frame. Playback updates arrive through onPlaybackProgress,
 * which sets the label text and writes the ring's progress fields directly before forcing both
 * views to redraw. The label's text size follows the view height, scaled by a factor chosen once
 * in the constructor from the video length, and is set again whenever the size changes.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

import ad.render.AdErrorReporter;
import ad.render.AdViewUtils;
import ad.render.ErrorReporter;

import ad.error.SizeCallback;

import config.ColorScheme;

public class CountdownView extends FrameLayout implements SizeCallback {
    public final TextView label;
    public final ProgressRingView ring;
    public final float textScale;
    @NonNull public final AdErrorReporter errorReporter;

    @Override
    public void onPlaybackProgress(int currentPositionInMs, int totalDurationInMs) {
        // remaining time
        final int remainingSeconds = (totalDurationInMs - currentPositionInMs) / 1000;
        label.setText(String.format(Locale.ENGLISH, "%d", remainingSeconds));
        ring.progress = currentPositionInMs;
        ring.duration = totalDurationInMs;

        // The ring's fields are set directly rather than through its onPlaybackProgress, so it
        // must be redrawn here.
        ring.invalidate();
        this.invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // Text height is a fraction of the view height: for a 45000 ms video textScale is
            // 0.65, so a 100 px tall view gets 65 px text.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() * textScale);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
    }

    public CountdownView(
            Context context, ColorScheme colorScheme, int videoDurationMs, @NonNull AdErrorReporter errorReporter) {
        super(context);
        this.errorReporter = errorReporter;
        this.ring = new ProgressRingView(context, colorScheme, errorReporter);
        {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(ring, lp);
        }
        label = new TextView(context);
        {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() * 0.8f);
            label.setTextColor(AdViewUtils.parseColorSafe(colorScheme.textColor));
            label.setSingleLine();
            addView(label, lp);
        }
        // Longer videos start the count at more digits, so the text shrinks: at 100000 ms or more
        // the count begins at 100, three digits wide.
        if (videoDurationMs >= 100000) {
            textScale = 0.5f;
        } else if (videoDurationMs >= 10000) {
            textScale = 0.65f;
        } else {
            textScale = 0.8f;
        }
    }
}

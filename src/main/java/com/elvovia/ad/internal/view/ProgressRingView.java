/*
 * Draws a circular playback indicator: a filled background oval, a thin arc for the remaining part
 * and a 5 px arc for the played part, starting at the top and running clockwise. Progress and
 * duration are plain fields set either by onPlaybackProgress or directly by an owner, which must
 * then call invalidate itself; onDraw turns them into a sweep angle.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import ad.render.AdErrorReporter;
import ad.render.AdViewUtils;
import ad.render.ErrorReporter;

import ad.error.SizeCallback;

import config.ColorScheme;

public class ProgressRingView extends View implements SizeCallback {
    public final Paint progressPaint;
    public final Paint remainingPaint;
    public final Paint backgroundPaint;
    public RectF bounds;
    /**
     * Both start at 1 so a draw before any update divides by a nonzero duration and shows a full
     * progress ring.
     */
    public int progress = 1;
    public int duration = 1;
    @NonNull public final AdErrorReporter errorReporter;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // The 5 px inset keeps the 5 px progress stroke, which is centered on the oval's edge,
            // inside the view.
            bounds = new RectF(5, 5, w - 5, h - 5);
            invalidate();
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
    }

    @Override
    public void onPlaybackProgress(int currentPositionInMs, int totalDurationInMs) {
        progress = currentPositionInMs;
        duration = totalDurationInMs;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer math: 7500 of 30000 ms gives 360 * 7500 / 30000 = 90 degrees.
        final int sweepAngle = 360 * progress / duration;
        canvas.drawOval(bounds, backgroundPaint);
        // 270 and -90 are the same top point. This arc runs counter-clockwise over
        // 360 - sweepAngle degrees and ends where the progress arc ends.
        canvas.drawArc(bounds, 270, -(360 - sweepAngle), false, remainingPaint);
        canvas.drawArc(bounds, -90, sweepAngle, false, progressPaint);
    }

    public ProgressRingView(Context context, ColorScheme colorScheme, @NonNull AdErrorReporter errorReporter) {
        super(context);
        this.errorReporter = errorReporter;
        this.remainingPaint = new Paint();
        this.remainingPaint.setColor(AdViewUtils.parseColorSafe(colorScheme.remainingColor));
        this.remainingPaint.setStyle(Paint.Style.STROKE);

        this.progressPaint = new Paint();
        this.progressPaint.setColor(AdViewUtils.parseColorSafe(colorScheme.progressColor));
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(5);

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(AdViewUtils.parseColorSafe(colorScheme.backgroundColor));

        // At construction the view has no size yet, so this rectangle is replaced in onSizeChanged
        // once layout gives it real dimensions.
        this.bounds = new RectF(5, 5, getWidth() - 5, getHeight() - 5);
    }
}

/*
 * Draws a horizontal progress bar from two cached images: a full image stretched over the whole
 * frame and a progress image on top whose width tracks playback. If either image cannot be
 * created, the constructor adds no children and progress updates are ignored.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ad.error.SizeCallback;
import com.elvovia.ad.internal.cache.ImageCache;

import config.SplitImageConfig;

public class ProgressImageView extends FrameLayout implements SizeCallback {
    public final ImageView fullImage, progressImage;

    @Override
    public void onPlaybackProgress(int currentPositionInMs, int totalDurationInMs) {
        // Neither image was added when one of them could not be created
        if (fullImage == null || progressImage == null) {
            return;
        }
        ViewGroup.LayoutParams lp = progressImage.getLayoutParams();
        // Width is the same fraction of the frame as playback: a 300 px wide view at 5000 of 20000
        // ms gives a 75 px progress image.
        lp.width = getWidth() * currentPositionInMs / totalDurationInMs;
        progressImage.setLayoutParams(lp);
    }

    public ProgressImageView(Context context, ImageCache imageCache, SplitImageConfig splitImageConfig) {
        super(context);

        this.fullImage = imageCache.createImageView(context, splitImageConfig.fullImage);
        this.progressImage = imageCache.createImageView(context, splitImageConfig.progressImage);
        if (this.fullImage == null || this.progressImage == null) {
            return;
        }
        this.fullImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
        {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(this.fullImage, lp);
        }
        {
            // Zero width hides the progress image until the first update; with no gravity
            // FrameLayout places it at the top-start corner, so it grows from the start edge.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(this.progressImage, lp);
        }
    }
}

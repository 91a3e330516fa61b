/*
 * Builds a dimmed overlay with a centered 105 by 105 px image spinning around its own center, one
 * full turn every 2000 ms at constant speed, repeating without end.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import assets.Assets;

public class SpinnerView extends FrameLayout {
    public SpinnerView(Context context) {
        super(context);

        this.setBackgroundColor(Color.BLACK);
        // Alpha applies to the whole view, so the spinner image is drawn at 30% opacity along with
        // the black background.
        this.setAlpha(0.3f);
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(Assets.spinnerImage);
        RotateAnimation rotate = new RotateAnimation(
                0,
                360,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        iv.startAnimation(rotate);

        LayoutParams lp = new LayoutParams(105, 105, Gravity.CENTER);
        addView(iv, lp);
    }
}

/*
 * Applies each animation frame's value as the container's layout height, pushing the shared params
 * back through setLayoutParams so layout runs again.
 */
package ad.render;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.elvovia.ad.AdViewHolder;

/**
 * This listener updates the height of the ad view container when the height animation runs.
 */
public class LayoutHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final AdViewHolder adView;
    public final ViewGroup.LayoutParams params;

    public LayoutHeightUpdater(AdViewHolder adView, ViewGroup.LayoutParams params) {
        this.adView = adView;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            // The animator must produce Integer values, as ValueAnimator.ofInt does; any other
            // type throws ClassCastException, which is reported.
            this.params.height = (Integer) valueAnimator.getAnimatedValue();
            this.adView.containerView.setLayoutParams(this.params);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
        }
    }
}

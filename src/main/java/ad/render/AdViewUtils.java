/*
 * Static helpers for ad views: building a text or image view from a ViewSpec, showing and hiding
 * views with 100 ms alpha animations, sizing and positioning them in a FrameLayout, parsing
 * colors, combining feature settings, and keeping a persistent random user id. The animation
 * helpers share one pattern: a running animation has its listener removed before it is cancelled
 * and cleared, and detaching a view is posted to the main looper. getUserId is the only helper
 * with state, kept in default SharedPreferences.
 */
package ad.render;

import ad.error.Orientation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.cache.ImageCache;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import feature.FeatureState;
import widget.Position;
import widget.SizeRatio;
import widget.ViewEffect;
import widget.ViewSpec;
import widget.ViewState;

public class AdViewUtils {

    @Nullable
    public static View createAdView(Context context, ImageCache imageCache, ViewSpec body) {
        View view = null;

        // Ordinal 0 builds a TextView and ordinal 1 an image view from the cache; any other
        // ordinal, or a spec missing its text or image part, yields null.
        switch (body.type.ordinal()) {
            case 0:
                if (body.text == null) {
                    break;
                }

                TextView textView = new TextView(context);
                textView.setText(body.text.text);
                textView.setTextColor(parseColorSafe(body.text.textColor));
                int bgColor = parseColorSafe(body.text.backgroundColor);
                GradientDrawable bgDrawable = new GradientDrawable();
                bgDrawable.setColor(bgColor);
                bgDrawable.setCornerRadius(5.0f);
                // The 1 px border reuses the text color, so border and text always match.
                bgDrawable.setStroke(1, parseColorSafe(body.text.textColor));
                setBackgroundCompat(textView, bgDrawable);
                textView.setGravity(Gravity.CENTER);

                view = textView;
                break;

            case 1:
                if (body.image == null) {
                    break;
                }
                view = imageCache.loadView(context, body.image);
                break;
        }
        return view;
    }

    /**
     * Waits timer ms (not at all when 0), then fades the view out over 100 ms and detaches it from
     * its parent once the fade ends.
     */
    public static void fadeOut(final View view, final int timer) {
        var handler = new Handler(Looper.getMainLooper());
        Animation anim = view.getAnimation();
        if (anim != null) {
            // Removing the listener before cancel keeps the old animation's callbacks from
            // reacting to this cancel.
            anim.setAnimationListener(null);
            anim.cancel();
        }
        view.clearAnimation();

        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(100);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The detach is posted to the main looper as a separate message rather than run
                // inside the animation callback.
                handler.post(new SafeRunnable() {
                    @Override
                    public void runSafely() {
                        detachFromParent(view);
                    }
                });
            }
        });

        if (timer == 0) {
            view.startAnimation(animation);
        } else {
            handler.postDelayed(new SafeRunnable() {
                @Override
                public void runSafely() throws Exception {
                    view.startAnimation(animation);
                }
            }, timer);
        }
    }

    /**
     * Only a view mapped to the state with ordinal 1 is shown; unmapped views and other states
     * only have their animation stopped.
     */
    public static void showView(Map<View, ViewState> viewMap, View view, FrameLayout adContainerView, ViewEffect effect) {
        if (view == null) {
            return;
        }

        Animation anim = view.getAnimation();
        if (anim != null) {
            anim.setAnimationListener(null);
            anim.cancel();
        }
        view.clearAnimation();

        ViewState state = viewMap.get(view);
        if (state == null) {
            return;
        }
        switch (state.ordinal()) {
            case 1:
                // attach it to the view hierarchy if it is not placed there yet.
                if (view.getParent() == null) {
                    adContainerView.addView(view);

                    // The fade-in runs only for a newly attached view, and fillAfter holds it at
                    // full opacity after the 100 ms.
                    Animation animation = new AlphaAnimation(0f, 1f);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    view.startAnimation(animation);
                }

                // A set hide delay schedules fadeOut whether or not the view was newly attached.
                if (effect != null && effect.hideDelay != null) {
                    fadeOut(view, effect.hideDelay);
                }
                break;
        }
    }

    /**
     * Calculate the area of the specified {@link Rect} in square pixels.
     * @param rect The {@link Rect} for which the area should be calculated.
     * @return The area of this {@link Rect} in pixels^2.
     */
    public static int area(@NonNull final Rect rect) {
        // Negative when the rect is inverted; e.g. left 10, top 20, right 110, bottom 70 gives 50
        // × 100 = 5000. Very large rects overflow int.
        return (rect.bottom - rect.top) * (rect.right - rect.left);
    }

    public static int parseColorSafe(String color) {
        try {
            // A missing '#' is prepended, so "ff0000" parses as "#ff0000". Malformed text falls
            // back to black, and so does a null color through the NullPointerException from
            // startsWith.
            return Color.parseColor(!color.startsWith("#") ? "#" + color : color);
        } catch (Throwable throwable) {
            return Color.BLACK;
        }
    }

    public static GradientDrawable createRoundedBackground(int color) {
        // Same 5 px corner radius as the text view background, but without a border.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(5.0f);
        return drawable;
    }

    public static FrameLayout.LayoutParams createLayoutParams(Orientation orientation, SizeRatio config, int minimumWidth) {
        int width;
        double heightRatio;
        // Any orientation other than PORTRAIT takes the landscape ratios.
        if (orientation == Orientation.PORTRAIT) {
            width = (int) (minimumWidth * config.portraitWidth);
            heightRatio = config.portraitHeight;
        } else {
            width = (int) (minimumWidth * config.landscapeWidth);
            heightRatio = config.landscapeHeight;
        }

        // Both sizes are truncated, and height derives from the already truncated width:
        // minimumWidth 400 with width ratio 0.5 and height ratio 0.25 gives 200 × 50 pixels.
        return new FrameLayout.LayoutParams(width, (int) (width * heightRatio));
    }

    /**
     * Returns the stored user id, creating and storing a random one on first use.
     */
    @NonNull
    public static String getUserId(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A non-string value stored under the key throws ClassCastException and is treated like a
        // missing id, so it gets overwritten with a fresh UUID.
        try {
            String id = preferences.getString("com.elvovia.ad.user.id", null);
            if (id != null) {
                return id;
            }
        } catch (ClassCastException ignored) {
        }
        String uuid = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("com.elvovia.ad.user.id", uuid);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // id for later calls.
        editor.apply();
        return uuid;
    }

    /**
     * With no arguments, or only UNSPECIFIED ones, the result is UNSPECIFIED; FORCE_DISABLED
     * anywhere in the list beats earlier values that are not UNSPECIFIED.
     */
    public static FeatureState resolveSetting(FeatureState... settings) {
        for (FeatureState setting : settings) { // FORCE_DISABLED wins, otherwise the first specified setting
            if (setting == FeatureState.FORCE_DISABLED) {
                return FeatureState.FORCE_DISABLED;
            }
        }
        for (FeatureState setting : settings) {
            if (setting != FeatureState.UNSPECIFIED) {
                return setting;
            }
        }
        return FeatureState.UNSPECIFIED;
    }

    /**
     * This is the same cancel-then-clear sequence that fadeOut and showView run inline.
     */
    public static void stopAnimation(View view) {
        Animation anim = view.getAnimation();
        if (anim != null) {
            anim.setAnimationListener(null);
            anim.cancel();
        }
        view.clearAnimation();
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void applyGravity(FrameLayout.LayoutParams layoutParams, Position position) {
        int gravity;
        // Ordinals 1 to 9 map to the nine anchor combinations below; ordinal 0 or any other value
        // leaves the existing gravity untouched.
        switch (position.ordinal()) {
            case 1:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 3:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 4:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 5:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 6:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 7:
                gravity = Gravity.CENTER;
                break;
            case 8:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 9:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            default:
                return;
        }
        layoutParams.gravity = gravity;
    }

    public static void removeViews(Collection<View> views)
    {
        // Animations are stopped before detaching, with their listeners removed, so a finishing
        // fade-out cannot post its own detach callback.
        for (var view: views) {
            stopAnimation(view);
            detachFromParent(view);
        }

        // Cleared only after the loop, since clearing during iteration would break it; the
        // collection must be mutable.
        views.clear();
    }

    public static boolean meetsThreshold(double ratio, double threshold)
    {
        // A zero or negative threshold accepts any positive ratio. Other thresholds are capped at
        // 0.99, so threshold 1.0 is met by ratio 0.99 but not by 0.98.
        if (threshold <= 0.0) {
            return ratio > 0.0;
        }
        double min = Math.min(threshold, 0.99);
        return ratio >= min;
    }

    public static float getElevation(@NonNull View view) {
        // View.getZ exists only from API 21; earlier devices report zero.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0.0f : view.getZ();
    }

    /**
     * Removes the specified view from its parent. If the view does not have any parent, do nothing.
     */
    public static void detachFromParent(@Nullable View view) {
        if (view == null) {
            return;
        }
        final ViewParent parent = view.getParent();
        // A parent that is not a ViewGroup is left alone.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(view);
        }
    }
}

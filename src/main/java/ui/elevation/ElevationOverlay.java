/*
 * Tints a color to show elevation. compositeOverlay acts only when the overlay is enabled and the
 * color matches the surface color with its alpha ignored. It then blends in the overlay color at
 * an opacity that grows with elevation, adds a faint accent tint, and restores the input's alpha.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import color.ColorBlendUtils;
import theme.ThemeAttributes;

public class ElevationOverlay {

  /**
   * This is 5 of 255, since 255 × 0.02 = 5.1 rounds to 5; it is the fixed alpha of the accent
   * tint.
   */
  private static final int OVERLAY_ALPHA = (int) Math.round(255 * 0.02d);

  private final boolean enabled;
  private final int overlayColor;
  private final int elevatedTint;
  private final int surfaceColor;
  private final float density;

  /**
   * Missing theme attributes fall back to disabled and color 0.
   */
  public ElevationOverlay(@NonNull Context context) {
    this(
            ThemeAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
            ColorBlendUtils.resolveColor(context, R.attr.elevationOverlayColor, 0),
            ColorBlendUtils.resolveColor(context, R.attr.elevationOverlayAccentColor, 0),
            ColorBlendUtils.resolveColor(context, R.attr.colorSurface, 0),
            context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlay(
          boolean enabled,
          @ColorInt int elevationOverlayColor,
          @ColorInt int elevationOverlayAccentColor,
          @ColorInt int backgroundColor,
          float density) {
    this.enabled = enabled;
    this.overlayColor = elevationOverlayColor;
    this.elevatedTint = elevationOverlayAccentColor;
    this.surfaceColor = backgroundColor;
    this.density = density;
  }

  private boolean isSurfaceColor(@ColorInt int color) {
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }

  public float computeOverlayAlpha(float elevation) {
    // A non-positive density or elevation gives no overlay and avoids dividing by zero.
    if (density <= 0 || elevation <= 0) {
      return 0;
    }

    // Opacity grows logarithmically with the elevation in dp and is capped at 1.
    final float alphaFraction =
            (4.5f * (float) Math.log1p(elevation / density) + 2f) / 100f;

    // Example: elevation 8 px at density 2 is 4 dp; log1p(4) ≈ 1.609, so (4.5 × 1.609 + 2) / 100 ≈
    // 0.092.
    return Math.min(alphaFraction, 1f);
  }

  @ColorInt
  public int blendWithOverlay(@ColorInt int color, float elevation) {
    float overlayAlphaFraction = computeOverlayAlpha(elevation);
    int originalAlpha = Color.alpha(color);
    // Blend an opaque copy so the input's alpha does not affect the result; it is put back at the
    // end.
    color = ColorUtils.setAlphaComponent(color, 255);
    int alphaCompositeColor =
            ColorBlendUtils.overlayWithAlpha(
                    color,
                    overlayColor,
                    overlayAlphaFraction);
    // An accent of 0 counts as none, and with a zero fraction the accent is skipped too.
    if (overlayAlphaFraction > 0 && elevatedTint != 0) {
      int accentCompositeColor =
              ColorUtils.setAlphaComponent(elevatedTint, OVERLAY_ALPHA);
      alphaCompositeColor = ColorBlendUtils.overlay(alphaCompositeColor, accentCompositeColor);
    }

    return ColorUtils.setAlphaComponent(alphaCompositeColor, originalAlpha);
  }

  @ColorInt
  public int compositeOverlay(@ColorInt int backgroundColor, float elevation) {
    // Any other color, or a disabled overlay, passes through unchanged.
    if (enabled && isSurfaceColor(backgroundColor)) {
      return blendWithOverlay(backgroundColor, elevation);
    }
    return backgroundColor;
  }

  @ColorInt
  public int surfaceColorFor(float elevation) {
    return compositeOverlay(surfaceColor, elevation);
  }

  public boolean isEnabled() {
    return enabled;
  }
}

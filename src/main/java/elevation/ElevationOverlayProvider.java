/*
 * Computes the surface color tinted for a given elevation, using theme attributes read once in the
 * constructor. The overlay is applied only when overlays are enabled and the input color, taken at
 * full opacity, equals the theme surface color. The overlay strength grows with the logarithm of
 * elevation divided by display density, an optional accent tint is composited on top, and the
 * input's original alpha is put back.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.renlevik.plugin.moxi.R;
import com.google.android.material.resources.MaterialAttributes;

public final class ElevationOverlayProvider {

    /**
     * This rounds 5.1 to the integer 5, and that value is used as the alpha (out of 255) of the
     * accent tint.
     */
    private static final int maxOverlayAlpha = (int) Math.round(5.1000000000000005d);
    private final int accentColor;
    private final float displayDensity;
    private final boolean overlayEnabled;
    private final int overlayColor;
    private final int surfaceColor;

    public ElevationOverlayProvider(Context context) {
        boolean enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        // Missing attributes fall back to 0 for every color and to false for the enabled flag.
        int overlay = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        int accent = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int surface = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;
        overlayEnabled = enabled;
        overlayColor = overlay;
        accentColor = accent;
        surfaceColor = surface;
        displayDensity = density;
    }

    public final int applyElevationOverlay(int color, float elevation) {
        // The comparison uses the color forced to alpha 255, so a translucent surface color still
        // gets the overlay.
        if (!overlayEnabled || ColorUtils.setAlphaComponent(color, 255) != surfaceColor) {
            return color;
        }
        // The fraction is 0 for zero or negative elevation or density; otherwise it is
        // (4.5·ln(1+elevation/density)+2)/100, capped at 1. For example, elevation 8 at density 2
        // gives ln(5)≈1.609, then 1.609·4.5+2≈9.24, so about 0.092.
        float overlayAlphaFraction = (displayDensity <= 0.0f || elevation <= 0.0f) ? 0.0f : Math.min((((float) Math.log1p(elevation / displayDensity)) * 4.5f + 2.0f) / 100.0f, 1.0f);
        int alpha = Color.alpha(color);
        // The overlay is layered onto the opaque version of the color, and its strength comes from
        // the computed fraction.
        int blend = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), overlayColor, overlayAlphaFraction);
        // The accent is added only when some overlay was applied and an accent color is set, with
        // 0 meaning none.
        if (overlayAlphaFraction > 0.0f && accentColor != 0) {
            blend = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(accentColor, maxOverlayAlpha), blend);
        }
        // The alpha saved from the input is restored, so the result keeps the input's
        // translucency.
        return ColorUtils.setAlphaComponent(blend, alpha);
    }

    public final int surfaceColorWithElevation(float elevation) {
        return applyElevationOverlay(surfaceColor, elevation);
    }

    public final boolean isEnabled() {
        return overlayEnabled;
    }
}

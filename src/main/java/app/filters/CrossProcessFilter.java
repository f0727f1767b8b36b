/*
 * Clamps each pixel, passes red and green through the curve 3c²−2c³, and maps blue into
 * 0.25..0.75, ignoring strength and viewport. For example, red 0.25 becomes about 0.156, and blue
 * 1 becomes 0.75.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class CrossProcessFilter extends ShaderEffect {
    public CrossProcessFilter() {
        super(0.0f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // S-curves on red and green, blue flattened toward the middle, as in cross-processed film.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  vec3 c = clamp(color.rgb, 0.0, 1.0);\n  c.r = c.r * c.r * (3.0 - 2.0 * c.r);\n  c.g = c.g * c.g * (3.0 - 2.0 * c.g);\n  c.b = c.b * 0.5 + 0.25;\n  gl_FragColor = vec4(c, color.a);\n}\n";
        // The template has no value slot, so the plain builder is enough.
        return buildFragmentSource(shaderType, body);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_cross_process);
    }
}

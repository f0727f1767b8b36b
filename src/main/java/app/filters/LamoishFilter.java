/*
 * Applies the contrast curve 3c²−2c³ to all channels, raises red by 10% capped at 1, lowers blue
 * by 10%, then darkens from distance 0.3 from the centre to black at 0.8. Strength is not used.
 * For example, red 0.8 becomes 0.896, then about 0.986.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class LamoishFilter extends ShaderEffect {
    public LamoishFilter() {
        super(0.0f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Lomo look: stronger contrast, warmer highlights and dark corners.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  vec3 c = clamp(color.rgb, 0.0, 1.0);\n  c = c * c * (3.0 - 2.0 * c);\n  c.r = min(c.r * 1.1, 1.0);\n  c.b *= 0.9;\n  float d = distance(interp_tc, vec2(0.5, 0.5));\n  c *= 1.0 - smoothstep(0.3, 0.8, d);\n  gl_FragColor = vec4(c, color.a);\n}\n";
        return buildFragmentSource(shaderType, body);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_lamoish);
    }
}

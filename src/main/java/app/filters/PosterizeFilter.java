/*
 * Rounds each clamped channel to the nearest of levels+1 steps between 0 and 1, where levels is
 * the strength. For example, with the default 4, the value 0.3 becomes floor(1.7)/4 = 0.25 and 0.4
 * becomes 0.5.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class PosterizeFilter extends ShaderEffect {
    public PosterizeFilter() {
        super(4.0f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Each channel is cut to strength levels.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float levels = %f;\n  vec3 c = floor(clamp(color.rgb, 0.0, 1.0) * levels + 0.5) / levels;\n  gl_FragColor = vec4(c, color.a);\n}\n";
        return buildFragmentSourceWithValue(shaderType, body, strength);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_posterize);
    }
}

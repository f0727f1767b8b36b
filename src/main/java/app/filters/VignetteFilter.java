/*
 * Multiplies the colour by a shade that is 1 near the centre and falls smoothly to 0 at distance
 * 0.8, with the fall starting at 0.75 − 0.4·strength. For example, at the default 0.5 the fall
 * starts at 0.55, and a corner keeps about 31% brightness.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class VignetteFilter extends ShaderEffect {
    public VignetteFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Darkens toward the corners; a higher strength starts the shade nearer the centre.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float s = %f;\n  float d = distance(interp_tc, vec2(0.5, 0.5));\n  float shade = 1.0 - smoothstep(0.75 - 0.4 * s, 0.8, d);\n  gl_FragColor = vec4(color.rgb * shade, color.a);\n}\n";
        return buildFragmentSourceWithValue(shaderType, body, strength);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_vignette);
    }
}

/*
 * A brightness filter whose fragment shader multiplies all four channels of the sampled color by
 * one factor derived from the strength.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class BrightnessFilter extends ShaderEffect {
    public BrightnessFilter() {
        super(0.7f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Strength 0 to 1 maps to a factor of 0.1 to 2.0; the default 0.7 gives 0.1 + 1.33 = 1.43.
        float bs = 0.1f + (1.9f * strength);
        String body = "%sfloat brightness ;\nvarying vec2 interp_tc;\nvoid main() {\n%s  brightness =%f;\n  gl_FragColor = brightness * color;\n}\n";
        return buildFragmentSourceWithValue(shaderType, body, bs);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_brightness);
    }
}

/*
 * Turns each pixel into one grey value from weighted RGB, stretched and clamped, for example 0.5
 * stays 0.5 and 0.3 becomes 0.25. Strength and viewport size are not used.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class BlackAndWhiteFilter extends ShaderEffect {
    public BlackAndWhiteFilter() {
        super(0.0f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Luminance stretched between a black level of 0.1 and a white level of 0.9.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n  l = clamp((l - 0.1) / 0.8, 0.0, 1.0);\n  gl_FragColor = vec4(l, l, l, color.a);\n}\n";
        // The template has no value slot, so the plain builder is used.
        return buildFragmentSource(shaderType, body);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_black_and_white);
    }
}

/*
 * Raises each clamped channel to the power 1 − 0.5·strength, so values between 0 and 1 brighten
 * while 0 and 1 stay put. For example, at the default exponent 0.75, the value 0.25 becomes about
 * 0.35.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class FillLightFilter extends ShaderEffect {
    public FillLightFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Lifts the shadows: strength 0.5 gives the exponent 0.75.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float s = %f;\n  vec3 c = pow(clamp(color.rgb, 0.0, 1.0), vec3(1.0 - 0.5 * s));\n  gl_FragColor = vec4(c, color.a);\n}\n";
        // The strength fills the %f slot as the shader's s.
        return buildFragmentSourceWithValue(shaderType, body, strength);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_fill_light);
    }
}

/*
 * Turns each pixel's colour around the grey axis. It converts RGB to YIQ, rotates the I/Q pair by
 * an angle, converts back and clamps, so luminance Y is kept. The strength is a fraction of a full
 * turn: 0.25 turns the colour by 90 degrees.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class HueFilter extends ShaderEffect {
    public HueFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Turns the hue by strength * 360 degrees in YIQ space; 0.5 gives half a turn.
        float angle = (float) (strength * 2.0 * Math.PI);
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float a = %f;\n  float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n  float i = dot(color.rgb, vec3(0.596, -0.274, -0.322));\n  float q = dot(color.rgb, vec3(0.211, -0.523, 0.312));\n  float i2 = i * cos(a) - q * sin(a);\n  float q2 = i * sin(a) + q * cos(a);\n  vec3 c = vec3(y + 0.956 * i2 + 0.621 * q2, y - 0.272 * i2 - 0.647 * q2, y - 1.106 * i2 + 1.703 * q2);\n  gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n}\n";
        // The angle in radians fills the %f slot; the default 0.5 gives π, about 3.1416.
        return buildFragmentSourceWithValue(shaderType, body, angle);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_hue);
    }
}

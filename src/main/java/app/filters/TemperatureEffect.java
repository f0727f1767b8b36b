/*
 * Produces fragment shader source that shifts colour temperature. Red is raised and blue lowered,
 * or the reverse, by an amount that is largest in the mid-tones. Green is lifted slightly only
 * when scale is positive, and the colour is rescaled if any channel passes 1.0.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class TemperatureEffect extends ShaderEffect {
    public TemperatureEffect() {
        super(0.7F);
    }
    @Override
    public final String buildShader(ShaderType shaderType, int width, int height, float scale) {
        // Maps the 0 to 1 input onto -1 to 1, so 0.5 leaves colours alone, 0.7 becomes 0.4, which
        // adds red and removes blue, and 0.0 becomes -1, which does the opposite.
        scale = (scale * 2) - 1;
        // Each channel moves by c * (1 - c) * scale, which is zero at 0 and 1 and largest at 0.5.
        // With scale 0.4 and a grey of 0.5, red becomes 0.6, blue 0.4 and green 0.525. Dividing by
        // the largest channel once it passes 1.0 keeps the ratios between channels instead of
        // clipping one of them.
        return buildFragmentSourceWithValue(
                shaderType,
                // Uniforms.
                "%s"
                        + " float scale;"
                        // Varyings.
                        + "varying vec2 interp_tc;"
                        // Shader function.
                        + "void main() {\n"
                        + "%s"
                        + "scale =  %f;"
                        + "  vec3 new_color = color.rgb;"
                        + "  new_color.r = color.r + color.r * ( 1.0 - color.r) * scale;"
                        + "  new_color.b = color.b - color.b * ( 1.0 - color.b) * scale;"
                        + "  if (scale > 0.0) { \n"
                        + "    new_color.g = color.g + color.g * ( 1.0 - color.g) * scale * 0.25; "
                        + " }"
                        + "  float max_value = max(new_color.r, max(new_color.g, new_color.b));"
                        + "  if (max_value > 1.0) {"
                        + "     new_color /= max_value;"
                        + "}"
                        + "  gl_FragColor = vec4(new_color, color.a);"
                        + "}",
                scale
        );
    }
    @Override
    public final String getDisplayName(Context context) {
        return context.getString(R.string.effect_value_temperature);
    }
}

/*
 * Builds GLSL fragment shader source that turns each pixel into a weighted grey and blends in a
 * fixed tint colour, 80% grey plus 20% tint, with each channel capped at 1.0. The grey weights and
 * the tint, taken from Color.BLUE, are computed in Java and written as assignments at the start of
 * main after the pixel is read. OES input is read from one external texture, while other shader
 * types decode three Y, U and V planes to RGB.
 */
package app.filters;

import android.content.Context;
import android.graphics.Color;

import com.renlevik.plugin.moxi.R;

import java.util.Locale;

public final class TintEffect extends ShaderEffect {
    public TintEffect() {
        super(0.0F);
    }


    @Override
    public final String buildShader(ShaderType shaderType, int width, int height, float scale) {
        // Per-channel weights for the grey value; they sum to 0.99, so white comes out as a grey
        // of 0.99 rather than 1.0.
        float[] colorRatio = {
                0.21f,
                0.71f,
                0.07f
        };

        // Color.BLUE has red and green 0 and blue 255, so the tint below works out to (0, 0, 1).
        int TAG_COLOR = Color.BLUE;

        String colorRatioString =
                "color_ratio[0] = " + colorRatio[0] + ";\n" +
                        "color_ratio[1] = " + colorRatio[1] + ";\n" +
                        "color_ratio[2] = " + colorRatio[2] + ";\n";

        // Scales each 0..255 channel of the packed colour to 0..1 so it matches the shader's
        // colour range.
        float[] tint = new float[3];
        tint[0] = Color.red(TAG_COLOR) / 255.0f;
        tint[1] = Color.green(TAG_COLOR) / 255.0f;
        tint[2] = Color.blue(TAG_COLOR) / 255.0f;

        String tintString =
                "tint[0] = " + tint[0] + ";\n" +
                        "tint[1] = " + tint[1] + ";\n" +
                        "tint[2] = " + tint[2] + ";\n";
        // Assignments for both arrays, placed in main before the code that reads them.
        String head = colorRatioString+tintString;
        if (ShaderType.OES.equals(shaderType)) {
            // The three %s slots take the sampler declaration, the line that produces color, and
            // then head, so color_ratio and tint are set after color but before the dot product.
            // For a grey of 0.5 the average is 0.495, giving (0.396, 0.396, 0.596) with the blue
            // tint.
            return String.format(Locale.ENGLISH,
                    // Uniforms.
                    "%s vec3 tint;\n vec3 color_ratio;\n"
                            // Varyings.
                            + "varying vec2 interp_tc;\n"
                            // Shader function.
                            + "void main() {\n"
                            + "%s"
                            + "%s"
                            + "  float avg_color = dot(color_ratio, color.rgb);\n"
                            + "  vec3 new_color = min(0.8 * avg_color + 0.2 * tint, 1.0);\n"
                            + "  gl_FragColor = vec4(new_color.rgb, color.a);\n"
                            + "}\n",
                    "uniform samplerExternalOES oes_tex;\n", "  vec4 color = texture2D(oes_tex, interp_tc);\n", head
            );
        } else {
            // U and V are centred by subtracting 0.5 and combined with Y into RGB with alpha 1
            // before the same grey and tint mix is applied.
            return String.format(Locale.ENGLISH,
                    // Uniforms.
                    "%s vec3 tint;\n vec3 color_ratio;\n"
                            // Varyings.
                            + "varying vec2 interp_tc;\n"
                            // Shader function.
                            + "void main() {\n"
                            // Decode YUV.
                            // Convert to RGB and add tint.
                            + "%s"
                            + "%s"
                            + "  float avg_color = dot(color_ratio, color.rgb);\n"
                            + "  vec3 new_color = min(0.8 * avg_color + 0.2 * tint, 1.0);\n"
                            + "  gl_FragColor = vec4(new_color.rgb, color.a);\n"
                            + "}\n",
                    "uniform sampler2D y_tex;\n" +
                            "uniform sampler2D u_tex;\n" +
                            "uniform sampler2D v_tex;\n", "  float y = texture2D(y_tex, interp_tc).r;\n" +
                            "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                            "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n"
                            + "  vec4 color = vec4(y + 1.403 * v,"
                            + "                       y - 0.344 * u - 0.714 * v,"
                            + "                       y + 1.77 * u, 1);\n", head
            );
        }
    }

    @Override
    public final String getDisplayName(Context context) {
        return context.getString(R.string.effect_value_tint);
    }
}

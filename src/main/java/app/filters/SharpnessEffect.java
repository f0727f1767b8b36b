/*
 * Generates GLSL fragment shader source for a sharpening filter: each pixel is pushed away from
 * the sum of its differences to four nearby samples, weighted by the scale argument. width and
 * height become one-texel step sizes, and they and scale are baked into main as literal
 * assignments, so the source must be rebuilt whenever the frame size or strength changes. OES
 * input is sampled from a single external texture; every other shader type reads three Y, U and V
 * planes and decodes each of the five samples to RGB before comparing.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class SharpnessEffect extends ShaderEffect {
    public SharpnessEffect() {
        super(0.7F);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int width, int height, float scale) {
        // Both branches compute the same filter and differ only in how a sample is read: one
        // texture lookup for OES, or three plane lookups plus a YUV to RGB decode otherwise.
        if (ShaderType.OES.equals(shaderType)) {
            // One texel in texture coordinates, so width 640 gives 0.0015625. width and height
            // must be nonzero, because a zero divisor yields Infinity, which is not a GLSL
            // literal.
            String stepSizeXString = "stepsizeX = " + (1.0f / width) + ";\n";
            String stepSizeYString = "stepsizeY = " + (1.0f / height) + ";\n";
            // Float concatenation ignores the locale, so scale is always written with a dot, as in
            // scale = 0.7; for the default value.
            String scaleString = "scale = " + scale + ";\n";
            // Taps sit at (-0.5, -1), (-1, +0.5), (+1, -0.5) and (+1, +0.5) texels from the
            // centre. nbr_color sums each neighbour minus the centre, so a flat area sums to zero
            // and passes through unchanged. At scale 0.7 with a centre of 0.5 and all four
            // neighbours at 0.4, nbr_color is -0.4 and the output is 0.5 - 1.4 * -0.4 = 1.06, with
            // no clamp in the shader.
            return ""
                    // Uniforms.
                    + "uniform samplerExternalOES oes_tex;\n"
                    + " float scale;\n"
                    + " float stepsizeX;\n"
                    + " float stepsizeY;\n"
                    // Varyings.
                    + "varying vec2 interp_tc;\n"
                    // Shader function.
                    + "void main() {\n"
                    + stepSizeXString + stepSizeYString + scaleString
                    + "  vec3 nbr_color = vec3(0.0, 0.0, 0.0);\n"
                    + "  vec2 coord;\n"
                    + "  vec4 color = texture2D(oes_tex, interp_tc);\n"
                    + "  coord.x = interp_tc.x - 0.5 * stepsizeX;\n"
                    + "  coord.y = interp_tc.y - stepsizeY;\n"
                    + "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n"
                    + "  coord.x = interp_tc.x - stepsizeX;\n"
                    + "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n"
                    + "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n"
                    + "  coord.x = interp_tc.x + stepsizeX;\n"
                    + "  coord.y = interp_tc.y - 0.5 * stepsizeY;\n"
                    + "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n"
                    + "  coord.x = interp_tc.x + stepsizeX;\n"
                    + "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n"
                    + "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n"
                    + "  gl_FragColor = vec4(color.rgb - 2.0 * scale * nbr_color, color.a);\n"
                    + "}\n";
        } else {
            // The same step and scale literals as in the OES branch, with the same rule that width
            // and height be nonzero.
            String stepSizeXString = "stepsizeX = " + (1.0f / width) + ";\n";
            String stepSizeYString = "stepsizeY = " + (1.0f / height) + ";\n";
            String scaleString = "scale = " + scale + ";\n";
            // y, u and v are reused for every tap, and each tap repeats the full decode, so the
            // differences are taken in RGB rather than on raw plane values.
            return ""
                    // Uniforms.
                    + "uniform sampler2D y_tex;\n"
                    + "uniform sampler2D u_tex;\n"
                    + "uniform sampler2D v_tex;\n"
                    + " float scale;\n"
                    + " float stepsizeX;\n"
                    + " float stepsizeY;\n"
                    // Varyings.
                    + "varying vec2 interp_tc;\n"
                    // Shader function.
                    + "void main() {\n"
                    + stepSizeXString + stepSizeYString + scaleString
                    + "  vec3 nbr_color = vec3(0.0, 0.0, 0.0);\n"
                    + "  vec2 coord;\n"
                    + "  float y = texture2D(y_tex, interp_tc).r;\n"
                    + "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n"
                    + "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n"
                    + "  vec4 color = vec4(y + 1.403 * v,"
                    + "                       y - 0.344 * u - 0.714 * v,"
                    + "                       y + 1.77 * u, 1);\n"
                    + "  coord.x = interp_tc.x - 0.5 * stepsizeX;\n"
                    + "  coord.y = interp_tc.y - stepsizeY;\n"
                    + "   y = texture2D(y_tex, coord).r;\n"
                    + "   u = texture2D(u_tex, coord).r - 0.5;\n"
                    + "   v = texture2D(v_tex, coord).r - 0.5;\n"
                    + "  vec4 color1 = vec4(y + 1.403 * v,"
                    + "                       y - 0.344 * u - 0.714 * v,"
                    + "                       y + 1.77 * u, 1);\n"
                    + "  nbr_color += color1.rgb - color.rgb;\n"
                    + "  coord.x = interp_tc.x - stepsizeX;\n"
                    + "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n"
                    + "   y = texture2D(y_tex, coord).r;\n"
                    + "   u = texture2D(u_tex, coord).r - 0.5;\n"
                    + "   v = texture2D(v_tex, coord).r - 0.5;\n"
                    + "  vec4 color2 = vec4(y + 1.403 * v,"
                    + "                       y - 0.344 * u - 0.714 * v,"
                    + "                       y + 1.77 * u, 1);\n"
                    + "  nbr_color += color2.rgb - color.rgb;\n"
                    + "  coord.x = interp_tc.x + stepsizeX;\n"
                    + "  coord.y = interp_tc.y - 0.5 * stepsizeY;\n"
                    + "   y = texture2D(y_tex, coord).r;\n"
                    + "   u = texture2D(u_tex, coord).r - 0.5;\n"
                    + "   v = texture2D(v_tex, coord).r - 0.5;\n"
                    + "  vec4 color3 = vec4(y + 1.403 * v,"
                    + "                       y - 0.344 * u - 0.714 * v,"
                    + "                       y + 1.77 * u, 1);\n"
                    + "  nbr_color += color3.rgb - color.rgb;\n"
                    + "  coord.x = interp_tc.x + stepsizeX;\n"
                    + "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n"
                    + "   y = texture2D(y_tex, coord).r;\n"
                    + "   u = texture2D(u_tex, coord).r - 0.5;\n"
                    + "   v = texture2D(v_tex, coord).r - 0.5;\n"
                    + "  vec4 color4 = vec4(y + 1.403 * v,"
                    + "                       y - 0.344 * u - 0.714 * v,"
                    + "                       y + 1.77 * u, 1);\n"
                    + "  nbr_color += color4.rgb - color.rgb;\n"
                    + "  gl_FragColor = vec4(color.rgb - 2.0 * scale * nbr_color, color.a);\n"
                    + "}\n";
        }
    }
    @Override
    public final String getDisplayName(Context context) {
        return context.getString(R.string.effect_value_sharpness);
    }
}

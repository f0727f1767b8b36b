/*
 * Builds GLSL fragment shader source that recolours each pixel through a fixed 3x3 colour matrix,
 * capping each channel at 1.0. The matrix entries are written into the source as assignments
 * inside main rather than passed as uniforms. The same body serves both input kinds: an OES
 * external texture is sampled directly, while any other shader type reads three planar Y, U and V
 * textures and converts them to RGB first. The display name comes from a string resource.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

import java.util.Locale;

public final class SepiaEffect extends ShaderEffect {
    public SepiaEffect() {
        super(0.0F);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int width, int height, float scale) {
        // GLSL indexes a mat3 by column first, so matrix[c][r] multiplies input channel c into
        // output channel r: red out is 0.393 r + 0.769 g + 0.189 b. For white input the sums are
        // about 1.351, 1.203 and 0.938, so min caps red and green at 1.0 and blue stays 0.938.
        float[][] colorMat = {
            { 0.3930664f, 0.3491211f, 0.27197266f },
            { 0.76904297f, 0.68603516f, 0.53564453f },
            { 0.18896484f, 0.16796875f, 0.13085938f }
        };
        // Java float concatenation ignores the locale, so every entry is written with a dot
        // decimal that GLSL can parse.
        String matString =
            "  matrix[0][0]=" + colorMat[0][0] + ";\n" +
            "  matrix[0][1]=" + colorMat[0][1] + ";\n" +
            "  matrix[0][2]=" + colorMat[0][2] + ";\n" +
            "  matrix[1][0]=" + colorMat[1][0] + ";\n" +
            "  matrix[1][1]=" + colorMat[1][1] + ";\n" +
            "  matrix[1][2]=" + colorMat[1][2] + ";\n" +
            "  matrix[2][0]=" + colorMat[2][0] + ";\n" +
            "  matrix[2][1]=" + colorMat[2][1] + ";\n" +
            "  matrix[2][2]=" + colorMat[2][2] + ";\n";
        // The three %s slots take, in order, the sampler declaration, the matrix assignments and
        // the line that produces color, so the matrix is filled before it is used.
        if (ShaderType.OES.equals(shaderType)) {
            return String.format(Locale.ENGLISH,
            // Uniforms.
                "%s" +
                " mat3 matrix;\n" +
                "varying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s" +
                "%s" +
                "  vec3 new_color = min(matrix * color.rgb, 1.0);\n" +
                "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                "}\n",
                "uniform samplerExternalOES oes_tex;\n",
                matString, "  vec4 color = texture2D(oes_tex, interp_tc);\n"
            );
        } else {
            // U and V are shifted by 0.5 to centre them on zero, then combined with Y into RGB
            // before the matrix is applied; alpha is fixed at 1.
            return String.format(Locale.ENGLISH,
                // Uniforms.
                "%s" +
                        " mat3 matrix;\n" +
                        "varying vec2 interp_tc;\n" +
                        "void main() {\n" +
                        "%s" +
                        "%s" +
                        "  vec3 new_color = min(matrix * color.rgb, 1.0);\n" +
                        "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                        "}\n",
                "uniform sampler2D y_tex;\n" +
                        "uniform sampler2D u_tex;\n" +
                        "uniform sampler2D v_tex;\n",
                matString, "  float y = texture2D(y_tex, interp_tc).r;\n" +
                        "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                        "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n"
                        + "  vec4 color = vec4(y + 1.403 * v,"
                        + "                       y - 0.344 * u - 0.714 * v,"
                        + "                       y + 1.77 * u, 1);\n"

            );
        }
    }
    @Override
    public final String getDisplayName(Context context) {
        return context.getString(R.string.effect_value_sepia);
    }
}

/*
 * Base for color filters that produce GLSL ES fragment shader source, either for an external OES
 * texture or for three separate Y, U and V plane textures. A subclass's buildShader fills its
 * format string through buildFragmentSource or buildFragmentSourceWithValue. getOesShader and
 * getYuvShader then put the extension and precision header in front and cache the result per
 * texture type. The strength fixed at construction is the only effect setting passed on to
 * buildShader.
 */
package app.filters;

import android.content.Context;

import java.util.Locale;
import java.util.Random;

public abstract class ShaderEffect {
    protected static final Random random = new Random(System.currentTimeMillis());
    private final float strength;
    private String yuvShaderCache = null;
    private String oesShaderCache = null;

    protected enum ShaderType {
        YUV,
        OES
    }

    public ShaderEffect(float strength) {
        this.strength = strength;
    }

    public abstract String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength);

    public abstract String getDisplayName(Context context);

    /**
     * main_body needs two %s placeholders. The first receives the sampler uniform declarations;
     * the second receives the lines inside main that define vec4 color, which the rest of the body
     * then uses.
     */
    protected static String buildFragmentSource(ShaderType shaderType, String main_body) {
        String extension;
        String declare;
        if (ShaderType.OES.equals(shaderType)) {
            extension = "uniform samplerExternalOES oes_tex;\n";
            declare = "  vec4 color = texture2D(oes_tex, interp_tc);\n";
        } else {
            extension = "uniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n";
            // The YUV branch centers u and v around zero and converts the three plane samples into
            // an RGB color with alpha 1.
            declare = "  float y = texture2D(y_tex, interp_tc).r;\n  float u = texture2D(u_tex, interp_tc).r - 0.5;\n  float v = texture2D(v_tex, interp_tc).r - 0.5;\n  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n";
        }
        return String.format(Locale.ENGLISH, main_body, extension, declare);
    }

    protected static String buildFragmentSourceWithValue(ShaderType shaderType, String main_body, float value) {
        String extension;
        String declare;
        if (ShaderType.OES.equals(shaderType)) {
            extension = "uniform samplerExternalOES oes_tex;\n";
            declare = "  vec4 color = texture2D(oes_tex, interp_tc);\n";
        } else {
            extension = "uniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n";
            declare = "  float y = texture2D(y_tex, interp_tc).r;\n  float u = texture2D(u_tex, interp_tc).r - 0.5;\n  float v = texture2D(v_tex, interp_tc).r - 0.5;\n  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n";
        }
        // A third placeholder, %f, receives value. Locale.ENGLISH keeps a dot as the decimal
        // separator, so 1.43 prints as 1.430000 whatever the device locale is.
        return String.format(Locale.ENGLISH, main_body, extension, declare, Float.valueOf(value));
    }

    /**
     * The first call's source is cached and returned by every later call, whatever viewport size
     * is passed then; getYuvShader does the same with its own cache.
     */
    public final String getOesShader(int viewportW, int viewportH) {
        if (this.oesShaderCache != null) {
            return this.oesShaderCache;
        }
        StringBuilder a = new StringBuilder("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n");
        a.append(buildShader(ShaderType.OES, viewportW, viewportH, this.strength));
        String oes = a.toString();
        this.oesShaderCache = oes;
        return oes;
    }

    public final String getYuvShader(int viewportW, int viewportH) {
        if (this.yuvShaderCache != null) {
            return this.yuvShaderCache;
        }
        StringBuilder a = new StringBuilder("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n");
        a.append(buildShader(ShaderType.YUV, viewportW, viewportH, this.strength));
        String yuv = a.toString();
        this.yuvShaderCache = yuv;
        return yuv;
    }

}

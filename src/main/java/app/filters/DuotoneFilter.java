package app.filters;

import android.content.Context;

import java.util.Locale;

/**
 * Maps each pixel's luminance onto the line between two colours given as 0xRRGGBB; its label is
 * given by the caller.
 */
public final class DuotoneFilter extends ShaderEffect {
    private final int firstColor;
    private final int secondColor;
    private final String label;

    public DuotoneFilter(int firstColor, int secondColor, String label) {
        super(0.0f);
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.label = label;
    }

    /**
     * Bits above the low 24 are ignored. Locale.ENGLISH keeps the decimal point a "." for GLSL.
     * For example, 0xFF8000 gives vec3(1.000000, 0.501961, 0.000000).
     */
    private static String vec3(int rgb) {
        return String.format(Locale.ENGLISH, "vec3(%f, %f, %f)", ((rgb >> 16) & 0xFF) / 255f,
                ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // The colour literals are put in before the template is formatted; they hold no %.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n  gl_FragColor = vec4(mix(" + vec3(firstColor) + ", " + vec3(secondColor) + ", l), color.a);\n}\n";
        // Luminance 0 gives the first colour, and 1 the second.
        return buildFragmentSource(shaderType, body);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return label;
    }
}

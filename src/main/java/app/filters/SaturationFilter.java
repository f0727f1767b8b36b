/*
 * Blends between each pixel's luminance grey and its colour: 0 gives grey, 1 keeps the original,
 * and above 1 pushes colours away from grey before clamping. For example, at 1.6, red 0.6 with
 * luminance 0.5 becomes 0.66.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class SaturationFilter extends ShaderEffect {
    public SaturationFilter() {
        super(0.8f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Maps strength 0..1 to a saturation of 0..2: the default 0.8 gives 1.6.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float s = %f;\n  float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n  vec3 c = mix(vec3(l), color.rgb, s);\n  gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n}\n";
        // Doubled here, so the shader's s is twice the strength passed in.
        return buildFragmentSourceWithValue(shaderType, body, strength * 2f);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_saturation);
    }
}

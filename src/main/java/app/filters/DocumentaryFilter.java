/*
 * Builds a grey-scale shader that also darkens by distance from the texture centre: full
 * brightness within 0.35, fading to black at 0.75 and beyond. Strength is not used. For example, a
 * corner about 0.707 away keeps about 3% brightness.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class DocumentaryFilter extends ShaderEffect {
    public DocumentaryFilter() {
        super(0.0f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // Grey tones with dark corners.
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n  float d = distance(interp_tc, vec2(0.5, 0.5));\n  l *= 1.0 - smoothstep(0.35, 0.75, d);\n  gl_FragColor = vec4(l, l, l, color.a);\n}\n";
        return buildFragmentSource(shaderType, body);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_documentary);
    }
}

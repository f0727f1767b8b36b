/*
 * A contrast filter whose shader scales each channel's distance from 0.5 by 0.1 + 1.9 × strength.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class ContrastFilter extends ShaderEffect {
    public ContrastFilter() {
        super(0.8f);
    }

    @Override
    public final String buildShader(ShaderType shaderType, int viewportW, int viewportH, float strength) {
        // The default strength 0.8 gives 1.62, so a channel at 0.7 becomes 0.5 + 0.2 × 1.62 =
        // 0.824.
        float contrastScale = 0.1f + (1.9f * strength);
        String body = "%svarying vec2 interp_tc;\nvoid main() {\n%s  float contrast =%f;\n  color -= 0.5;\n  color *= contrast;\n  color += 0.5;\n  gl_FragColor = color;\n}\n";
        return buildFragmentSourceWithValue(shaderType, body, contrastScale);
    }

    @Override
    public final String getDisplayName(Context ctx) {
        return ctx.getString(R.string.effect_value_contrast);
    }
}

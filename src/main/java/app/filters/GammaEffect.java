/*
 * Supplies a fragment shader that raises each color channel to a power. The template's two %s
 * slots and one %f slot are handed with gammaVal to buildFragmentSourceWithValue. It also gives a
 * localized display name.
 */
package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

public final class GammaEffect extends ShaderEffect {
	
		
	public GammaEffect() {
		super(0.80f);
	}

	@Override
	public final String buildShader(ShaderType type, int textureWidth,
			int textureHeight, float textureAngle) {
		// The exponent is twice the textureAngle argument. An angle of 0.5 gives gamma 1.0, which
		// leaves colors unchanged, and 0.25 gives gamma 0.5, which brightens channels in the 0 to
		// 1 range.
		final float gammaVal = textureAngle*2f;
		final String basic_source = String.valueOf("varying vec2 interp_tc;\n" + 
				"%s" +
				"void main() {\n" + 
				"%s" + 
				"float gamma=%f;\n" +
				"gl_FragColor = vec4(pow(color.rgb, vec3(gamma)), color.w);\n" +
				"}\n");
		return buildFragmentSourceWithValue(type, basic_source, gammaVal);
	}

	@Override
	public final String getDisplayName(Context context) {
		return context.getString(R.string.effect_value_gamma);
	}
	
}

package app.filters;

import android.content.Context;

import com.renlevik.plugin.moxi.R;

/**
 * Pass-through shader that writes the sampled color unchanged.
 */
public final class NoEffect extends ShaderEffect {
	
	public NoEffect() {
		super(0.0f);
	}

	@Override
	public final String buildShader(ShaderType type, int textureWidth,
			int textureHeight, float textureAngle) {
		final String basic_source = String.valueOf("varying vec2 interp_tc;\n" +
				"%s" +
				"void main() {\n" +
				"%s" +
				"  gl_FragColor = color;\n" +
				"}\n");
		// Uses buildFragmentSource because this template has no value to substitute beyond the two
		// placeholders.
		return buildFragmentSource(type, basic_source);
	}

	@Override
	public final String getDisplayName(Context context) {
		return context.getString(R.string.effect_value_no_effect);
	}
	
}

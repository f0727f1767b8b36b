/*
 * Plays a plugin animation named by the launching intent's template extra, then closes. onCreate
 * builds the AnimationPlayer and posts a message 300 ms later. The handler splits the template at
 * its first underscore into a package prefix and an animation name and passes both to the player.
 * The player's listener finishes the activity on any nonzero state, and an empty or absent
 * template finishes it at once.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renlevik.plugin.moxi.R;

import app.recycler.ui.UpdateListener;
import app.filters.AnimationPlayer;

public class AnimShowActivity extends Activity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zlayout_anim_show);
		pluginLoader = new AnimationPlayer(this);
	messageHandler.sendEmptyMessageDelayed(0, 300);}
	
	private final Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			final Intent intent = getIntent();
			// check plugin
			try {
				final String templ = intent.getStringExtra(Intent.EXTRA_TEMPLATE);
				if (templ==null || templ.length() <= 0) {
					finish();
					return;
				}
				// For "abc_def" the package is com.renlevik.plugin.abc and the animation name is
				// "def"; with no underscore nothing starts and the activity stays open.
				final int pos = templ.indexOf('_');
				if (pos > -1) {
					final String pkgName = "com.renlevik.plugin." + templ.substring(0, pos);
					findViewById(R.id.iv_anim_show).setVisibility(View.VISIBLE);
					pluginLoader.startAnimation(templ.substring(pos + 1),
							findViewById(R.id.iv_anim_show),
							AnimShowActivity.this, pkgName, true, new UpdateListener() {
								@Override
								public final void onUpdate(int state, Object obj) {
									if (state != 0) {
										finish();
									}
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private AnimationPlayer pluginLoader;
}

/*
 * Opens a help page in a JavaScript-enabled WebView. The address comes from the intent extra
 * "chrl.dt", with "chrl.dt2" as the action bar title, or falls back to a built-in address. In both
 * cases the device language is appended as the lan query parameter. The Up button closes the
 * activity.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlevik.plugin.moxi.R;

import java.util.Locale;

import app.theme.ViewHelper;

public class SafetyTipsActivity extends AppCompatActivity {

	@SuppressLint("NewApi")
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layout = ViewHelper.inflateThemed(this, R.layout.safety_tips);
		final WebView wv = layout.findViewById(R.id.webview);
		int api = 3;
		try {
			api = Build.VERSION.SDK_INT;
		} catch (final NumberFormatException e) {
			;
		}
		// Mixed content mode and third-party cookie control were added in API 21, so older devices
		// skip both settings.
		if (api >= 21) {
			final WebSettings settings = wv.getSettings();
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
		}
		wv.getSettings().setJavaScriptEnabled(true);
		String lang = Locale.getDefault().getLanguage();
		// Anything after an underscore is dropped so only the base language code is sent; "en"
		// stays "en".
		final int pos = lang.indexOf("_");
		if (pos != -1) {
			lang = lang.substring(0, pos);
		}
		String url;

		final Intent in = getIntent();
		if (in.hasExtra("chrl.dt")) {
			// The extra is used as given with "?lan=xx" appended directly, so it should not
			// already carry a query string.
			url = in.getStringExtra("chrl.dt")+"?lan="+lang;
			getSupportActionBar().setTitle(in.getStringExtra("chrl.dt2"));
		} else {
			url = "http://www.sample-app.example/help.html?lan="+lang;
		}
		wv.loadUrl(url);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

package com.renlevik.plugin.moxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velbetro.sayhi.SafetyTipsActivity;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public final void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.bt_terms) {
            final Intent intent = new Intent(this, SafetyTipsActivity.class);
            intent.putExtra("chrl.dt", "http://www.site.example/privacy_policy.html");
            intent.putExtra("chrl.dt2", getString(R.string.sign_up_term_button));
            startActivity(intent);
        } else if (id == R.id.bt_help) {
            final Intent intent = new Intent(this, SafetyTipsActivity.class);
            intent.putExtra("chrl.dt", "http://www.site.example/help.html");
            intent.putExtra("chrl.dt2", getString(R.string.plugin_sayhihelp));
            startActivity(intent);
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        findViewById(R.id.bt_terms).setOnClickListener(this);
        findViewById(R.id.bt_help).setOnClickListener(this);
        findViewById(R.id.bt_share).setOnClickListener(this);
        findViewById(R.id.bt_feedback).setOnClickListener(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        if (intent.hasExtra("chrl.dt")) {
            getSupportActionBar().setTitle(intent.getStringExtra("chrl.dt"));
        } else {
            getSupportActionBar().setTitle(toolbar.getContext().getText(R.string.about_aha));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            if (intent.hasExtra("chrl.dt2")) {
                ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("chrl.dt2"));
            } else {
                ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.app_name) + " "
                        + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

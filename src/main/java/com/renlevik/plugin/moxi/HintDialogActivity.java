package com.renlevik.plugin.moxi;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import app.filters.AppUtils;

public class HintDialogActivity extends AppCompatActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final int unreadCount = getIntent().getIntExtra("chrl.dt", -1);
        if (unreadCount <= 0) {
            finish();
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.notif_new_msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.velbetro.sayhi&referrer=utm_source%3DMoxi_unread%26utm_medium%3Dapp%26utm_campaign%3Dproduct"));
                    startActivity(intent);
                    finish();
                } catch (final ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HintDialogActivity.this);
                final int currentCount = prefs.getInt("uNCnt", 0);
                prefs.edit().putInt("uNCnt", currentCount + unreadCount).apply();
                finish();
            }
        });
        builder.setNeutralButton(R.string.no_show_again, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HintDialogActivity.this);
                final Calendar due = Calendar.getInstance();
                due.add(Calendar.YEAR, 10);
                prefs.edit().putLong("uNTS", due.getTimeInMillis()).apply();
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialog) {
                finish();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(final DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }
}

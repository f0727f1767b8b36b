package com.renlevik.plugin.moxi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import app.battle.BuddyCache;
import app.battle.CallLauncher;

import app.main.DialogClickListener;
import app.main.LaunchCancelListener;
import app.main.LaunchDismissListener;
import app.main.LaunchOkListener;
import app.main.PanelTabListener;
import app.main.PermissionDismissListener;
import app.main.PermissionOkListener;
import app.main.TermsAgreeListener;
import app.main.TermsDisagreeListener;
import app.main.UiRunnable;

import app.ui.DialogBuilder;

import app.filters.AppUtils;
import app.filters.PermissionHelper;

import app.common.AppPreferences;
import app.common.RemoteConfig;

import quiz.BattleInfo;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;
import app.request.ServerRequest;

import live.aha.chat.TrackingShare;

public class MoxiActivity extends Activity implements View.OnClickListener {

    public static final int ZERO = 0;
    private boolean launchedFromSayhi = false;
    private Intent launchIntent;
    private PermissionHelper permissionHelper;
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals("chrl.aem")) {
                    final int code = intent.getIntExtra("chrl.dt", -1);
                    if (code != 120) {
                        final String m = intent.getStringExtra("chrl.dt2");
                        AppUtils.showLongToastSafe(MoxiActivity.this, m);
                    }
                } else if (action.equals("chrl.rejected")) {
                    AppUtils.showShortToastResId(MoxiActivity.this, R.string.call_declined);
                    app.common.AppUtils.dismissWaitingDialog();
                    finish();
                } else if (action.equals("chrl.accped")) {

                } else if (action.equals("chrl.bzy")) {
                    app.common.AppUtils.dismissWaitingDialog();
                    AppUtils.showShortToastResId(MoxiActivity.this, R.string.user_busy);
                    finish();
                }
            } catch (Exception e) {
                android.util.Log.e("MoxActivity", "ERROR in receiveIntent");
            }
        }
    };

    private final IntentFilter callFilter = new IntentFilter();

    public MoxiActivity() {
        callFilter.addAction("chrl.aem");
        callFilter.addAction("chrl.rejected");
        callFilter.addAction("chrl.accped");
        callFilter.addAction("chrl.bzy");
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 119 || requestCode == 2) {
            finish();
        } else {
            if (permissionHelper == null || !permissionHelper.onActivityResult(requestCode)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {

        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // The host's broadcasts come from another app, so the receiver is exported.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(callReceiver, callFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(callReceiver, callFilter);
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(callReceiver);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppUtils.applyTheme(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        AppPreferences.initPreferences(this);
        permissionHelper = new PermissionHelper(this);

        launchIntent = getIntent();
        if (launchIntent != null) {
            if (!launchedFromSayhi) {
                launchedFromSayhi = launchIntent.hasExtra("chrl.dt");
            }
        }

        boolean isInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.velbetro.sayhi", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        if (!isInstalled) {
            DialogBuilder builder = new DialogBuilder(this, 1);
            builder.setup();
            builder.setIcon(R.drawable.img_rise_big);
            builder.setMessage(R.string.sayhi_not_installed);
            final androidx.appcompat.app.AlertDialog alertDialog = builder.setTitle(R.string.app_name).create();
            builder.setPositiveButton(R.string.ok, new PermissionOkListener(this, alertDialog));
            builder.setNegativeButton(R.string.cancel, new PanelTabListener(this, 0));
            alertDialog.setOnCancelListener(new PermissionDismissListener(this));
        } else if (!launchedFromSayhi) {
            DialogBuilder builder = new DialogBuilder(this, 1);
            builder.setup();
            builder.setIcon(R.drawable.img_rise_big);
            builder.setMessage(R.string.please_launch_from_sayhi);
            final Dialog dialog = builder.setTitle(R.string.app_name).create();
            builder.setPositiveButton(R.string.ok, new LaunchOkListener(this));
            builder.setNegativeButton(R.string.cancel, new LaunchCancelListener(this, 0));
            dialog.setOnCancelListener(new LaunchDismissListener(this, 0));
        } else {
            permissionHelper.requestPermission(Manifest.permission.CAMERA, 105, new PermissionHelper.PermissionCallback() {
                @Override
                public final String getRationaleMessage(final int permissionType) {
                    return switch (permissionType) {
                        case 105 -> getString(R.string.permission_camera_explain);
                        case 106 -> getString(R.string.permission_audio_camera_set_in_settings);
                        default -> "";
                    };
                }

                @Override
                public final String getDeniedMessage(final int permissionType) {
                    return switch (permissionType) {
                        case 105 -> getString(R.string.permission_audio_camera_set_in_settings);
                        case 106 -> getString(R.string.permission_audio_camera_set_in_settings);
                        default -> "";
                    };
                }

                @Override
                public final void onResult(final int permissionType, final int result) {
                    if (result == 0) {
                        switch (permissionType) {
                            case 105 -> // after the camera, ask for audio
                                    permissionHelper.requestPermission(
                                            Manifest.permission.RECORD_AUDIO,
                                            106,
                                            this);
                            case 106 -> processLaunchIntent(MoxiActivity.this);
                        }
                    } else if (result == 3) {
                        finish();
                    } else {
                        // ask again for the same permission
                        switch (permissionType) {
                            case 105 ->
                                    permissionHelper.requestPermission(Manifest.permission.CAMERA, 105, this);
                            case 106 ->
                                    permissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO, 106, this);

                        }
                    }
                }
            });
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, ZERO, R.string.terms);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final AlertDialog termsDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.terms))
                .setMessage(R.string.terms_in_detail)
                .setCancelable(false)
                .setPositiveButton(R.string.agree, new TermsAgreeListener(this))
                .setNegativeButton(R.string.disagree, new TermsDisagreeListener(this)).create();
        termsDialog.show();
        return true;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                finish();
                overridePendingTransition(ZERO, android.R.anim.fade_out);
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(ZERO, android.R.anim.fade_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected final void onPause() {
        super.onPause();

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper == null || !permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected final void onResume() {
        super.onResume();

    }

    @Override
    protected final void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public static void requestCallSession(final MoxiActivity mainActivity, final String myName, final boolean isMoxi, final boolean isVideo, final String buddyName, final String buddyId, final BattleInfo battleInfo) {
        try {
            final String sayHiId = "" + System.currentTimeMillis();
            final String callType = isMoxi ? "q" : (isVideo ? "v" : "a");
            final JsonRequest jReq = new ServerRequest(myName, sayHiId, callType);
            final int resultCode = jReq.execute();
            mainActivity.runOnUiThread(UiRunnable.INSTANCE);
            if (resultCode == 203) {
                mainActivity.runOnUiThread(new DispatchTask(mainActivity, 1));
            } else if (resultCode == 0) {
                final String callInfo = jReq.response.getString("d");
                mainActivity.startChatScreen(buddyName, buddyId, battleInfo.opponentId, callInfo, isVideo, isMoxi);
            } else if (resultCode == 204) {
                mainActivity.runOnUiThread(new AnimationTask(mainActivity));
            } else {
                Log.e("MoxActivity", "ERROR result:" + resultCode);
                mainActivity.runOnUiThread(new UnknownErrorRunnable(mainActivity));
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void startChatScreen(final String toId, final String callId, final String fromId, final String callInfo, final boolean isVideo, final boolean isMoxi) {
        if (isMoxi) {
            final CallLauncher callLaunch = new CallLauncher(false);
            Intent intent = new Intent(this, ((TrackingShare) getApplicationContext()).getReceiverClass());
            intent.putExtra("chrl.dt", callId);
            callLaunch.startCallActivity(this, callInfo, -1, intent);
        } else {
            final Intent intent = new Intent(MoxiActivity.this, MoxiChatActivity.class);
            intent.putExtra("chrl.dt2", callInfo);
            intent.putExtra("chrl.dt4", isVideo);
            intent.putExtra("chrl.dt5", toId);
            intent.putExtra("chrl.dt6", fromId);
            startActivityForResult(intent, 119);
        }

    }

    static void processLaunchIntent(final MoxiActivity mainActivity) {
        final Intent intent = mainActivity.launchIntent;
        ConnectionState.sessionKey = intent.getStringExtra("chrl.dt6");
        if (intent.hasExtra("chrl.dt9")) {
            RemoteConfig.deviceId = intent.getStringExtra("chrl.dt9");
        }
        if (intent.hasExtra("chrl.dt10")) {
            final String info = intent.getStringExtra("chrl.dt10");
            final int index = info.indexOf(",");
            RemoteConfig.userName = info.substring(0, index);
            RemoteConfig.sessionId = info.substring(index + 1);
        }

        if (intent.hasExtra("chrl.dt11")) {
            RemoteConfig.flags = intent.getLongExtra("chrl.dt11", 0L);
        }
        final int plugInVersion = intent.getIntExtra("chrl.dt2", -1);
        if (plugInVersion < 523) {
            new AlertDialog.Builder(mainActivity)
                    .setTitle(mainActivity.getString(R.string.please_update_sayhi))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogClickListener(mainActivity, 0))
                    .create()
                    .show();
            return;
        }
        if (!intent.hasExtra("chrl.dt3")) {
            return;
        }
        String launchInfo = null;
        try {
            launchInfo = intent.getStringExtra("chrl.dt3");
        } catch (final Exception e) {
        }
        if (launchInfo == null) {
            AppUtils.showShortToastResId(mainActivity, R.string.hint_launch_alone);
            mainActivity.finish();
            return;
        }
        final int index1 = launchInfo.indexOf("_");
        final String toId = launchInfo.substring(0, index1);
        final String buddyName = launchInfo.substring(index1 + 1);
        final String buddyId = "sayhi_" + toId;
        final BattleInfo battleInfo = new BattleInfo(buddyId, buddyName, 2);
        battleInfo.setDuration(1L);
        try {
            if (intent.hasExtra("chrl.dt8")) {
                final String info = intent.getStringExtra("chrl.dt8");
                int index = info.indexOf(",");
                RemoteConfig.userToken = info.substring(0, index);
                final String opponentId = info.substring(index + 1);
                if (!battleInfo.opponentId.equals(opponentId)) {
                    battleInfo.opponentId = opponentId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BuddyCache.buddies.put(buddyId, battleInfo);
        final boolean isVideo = Boolean.valueOf(intent.getStringExtra("chrl.dt4"));
        boolean isMoxi = false;
        if (intent.hasExtra("chrl.dt7")) {
            isMoxi = Boolean.valueOf(intent.getStringExtra("chrl.dt7"));
        }
        if (intent.hasExtra("chrl.dt5")) {
            final String callInfo = intent.getStringExtra("chrl.dt5");
            final String[] list = callInfo.split(",");
            mainActivity.startChatScreen(buddyName, buddyId, battleInfo.opponentId, list[3], isVideo, isMoxi);
        } else {
            app.common.AppUtils.showWaitingDialog(mainActivity);

            final boolean isMoxiCopy = isMoxi;
            new Thread(() -> requestCallSession(mainActivity, toId, isMoxiCopy, isVideo, buddyName, buddyId, battleInfo)).start();

        }
    }

}

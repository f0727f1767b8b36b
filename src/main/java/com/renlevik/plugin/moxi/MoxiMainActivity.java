/*
 * Serves as the plugin's launch screen, sending every incoming intent through handleIntent. When
 * the launch extras are present, it copies the session values they carry into static
 * configuration, saves them through MatchPrefs, and then starts a call mode chosen by the intent
 * action. Without those extras, it checks that the host package is installed, restores saved
 * state, and shows the main layout. startByMode maps modes 0, 1 and 2 to three different
 * launchers, and the on-screen buttons reuse it. The finishOnCancel flag, set on each launch path,
 * decides whether cancelling or a result for request 1 closes the activity.
 */
package com.renlevik.plugin.moxi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.battle.AvatarLoader;
import app.battle.BuddySync;

import app.call.AvatarViewLoader;

import app.common.AppPreferences;
import app.common.RemoteConfig;

import app.common.AppUtils;

import app.main.AudioStartCallback;
import app.main.BottomPanelController;
import app.main.ConfirmClickListener;
import app.main.LaunchCancelListener;
import app.main.LaunchDismissListener;
import app.main.MatchPrefs;

import app.ui.DialogBuilder;

import app.request.ConnectionState;
import app.request.ServerConfig;
import check.SessionChecker;

import java.util.concurrent.ExecutorService;

import live.brainbattle.RankListActivity;
import live.brainbattle.ReportDialogHelper;


@SuppressLint({"GoogleAppIndexingApiWarning"})
/**
 * Entry point of the Moxi plugin.
 * It dispatches the launch intents sent by SayHi.
 */
public class MoxiMainActivity extends AppCompatActivity implements View.OnClickListener {

    // Assigned 0 in the static block, so the "n" action and the aha button both take the mode 0
    // path with its one-time hint dialog.
    public static final int DEFAULT_MODE;
    // True only on the three direct-launch actions, where no layout is ever set. Cancelling the
    // hint or a result for request 1 then finishes the activity instead of leaving it with no
    // content.
    private boolean finishOnCancel;
    // Stays null until initViews runs, which happens only on the history and standalone paths;
    // notifyStateChanged and onKeyDown check it for that reason.
    private BottomPanelController presenter;

    public MoxiMainActivity() {
    }

    // Mode 0 may show the match hint before connecting, mode 1 joins a room, and mode 2 may show a
    // points prompt first. Any other value does nothing.
    private void startByMode(int mode) {
        if (mode == 0) {
            if (MatchPrefs.isMatchUnset(this)) {
                // This is not a real dialog but a pair of callbacks passed to both listeners.
                // cancel finishes only when finishOnCancel is set, while dismiss marks the match
                // as done through MatchPrefs and then connects.
                DialogInterface dialogListener = new DialogInterface() {
                    public void cancel() {
                        if (finishOnCancel) {
                            finish();
                        }
                    }

                    public void dismiss() {
                        MatchPrefs.setMatchDone(MoxiMainActivity.this);
                        (new app.call.CallLauncher()).connect(MoxiMainActivity.this);
                    }
                };
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                // Inflated with no root because the builder's setView attaches it to the dialog
                // later.
                View view = LayoutInflater.from(this).
                        inflate(R.layout.dialog_match_hint, null, false);
                builder.setView(view);
                builder.setOnCancelListener(new CancelDialogListener(dialogListener));
                Dialog dlg = builder.create();
                // The click listener is wired after create() because it needs the Dialog instance
                // dlg.
                view.findViewById(android.R.id.button1).
                        setOnClickListener(new DismissDialogsListener(dlg, dialogListener));
                dlg.show();
            } else {
                app.call.CallLauncher callLauncher = new app.call.CallLauncher();
                callLauncher.connect(this);
            }
        } else if (mode == 1) {
            (new ui.CallLauncher()).joinRoom(this);
        } else if (mode == 2) {
            // A boost level below 1.0 (for example 0.5) shows the points prompt with an
            // AudioStartCallback instead of launching. At 1.0 or above, the battle launcher built
            // with true connects directly.
            if (BuddySync.getBoostLevel() < 1.0D) {
                ReportDialogHelper.showPointsPrompt(this, new AudioStartCallback(this, 1));
            } else {
                app.battle.CallLauncher launcher = new app.battle.CallLauncher(true);
                launcher.connect(this);
            }
        }
    }

    // Callers must call setContentView with moxi_main first, or these lookups return null; both
    // callers do so.
    private void initViews() {
        findViewById(R.id.bt_start_aha).setOnClickListener(this);
        findViewById(R.id.bt_start_aloha).setOnClickListener(this);
        findViewById(R.id.bt_start_10s).setOnClickListener(this);
        this.presenter = new BottomPanelController(this);

        // The buttons are already wired before this block, so a failure while loading hearts or
        // the avatar is only logged and the screen stays usable.
        try {
            ImageView ivHeart = (ImageView) findViewById(R.id.iv_hearts);
            AvatarLoader.showHearts(this, ivHeart);
            ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
            (new AvatarViewLoader()).loadAvatar(this, ivAvatar, true);
            ivAvatar.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // The presence of the "chrl.dt9" extra separates a launch carrying session data from a
    // standalone start.
    private void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("chrl.dt9")) {
            String action = intent.getAction();
            String userName = intent.getStringExtra("chrl.dt10");
            // userName is overwritten even when null or empty, but the other fields change only
            // for a non-empty name. An empty name therefore keeps, for example, the sessionId from
            // an earlier launch.
            RemoteConfig.userName = userName;
            if (userName != null && userName.length() > 0) {
                RemoteConfig.status = intent.getIntExtra("chrl.dt2", 0);
                RemoteConfig.sessionId = intent.getStringExtra("chrl.dt3");
                RemoteConfig.retryCount = intent.getIntExtra("chrl.dt4", 0);
                ServerConfig.rc4Key = intent.getStringExtra("chrl.dt5");
                ConnectionState.sessionKey = intent.getStringExtra("chrl.dt6");
                RemoteConfig.userToken = intent.getStringExtra("chrl.dt8");
                RemoteConfig.deviceId = intent.getStringExtra("chrl.dt9");
                RemoteConfig.savedVersion = intent.getIntExtra("chrl.dt7", 0);
                RemoteConfig.flags = intent.getLongExtra("chrl.dt11", 0L);
                // Tracking and MatchPrefs receive the values only after the static fields are
                // assigned, so both see this launch's data.
                TrackingMoxi.trackLaunch(this, userName);
                MatchPrefs.saveTrackingState(this, userName, RemoteConfig.status, RemoteConfig.sessionId,
                        RemoteConfig.retryCount, ServerConfig.rc4Key,
                        ConnectionState.sessionKey, RemoteConfig.userToken,
                        RemoteConfig.deviceId, RemoteConfig.savedVersion, RemoteConfig.flags);
            }

            // Each of the three call actions starts a mode with no layout. history shows the main
            // layout with the panel expanded. An unmatched action starts nothing here, but
            // SessionChecker still runs.
            if (action.equals("com.renlevik.plugin.moxi.n")) {
                finishOnCancel = true;
                startByMode(DEFAULT_MODE);
            } else if (action.equals("com.renlevik.plugin.moxi.alohanow")) {
                finishOnCancel = true;
                startByMode(1);
            } else if (action.equals("com.renlevik.plugin.moxi.brainbattle")) {
                finishOnCancel = true;
                startByMode(2);
            } else if (action.equals("com.renlevik.plugin.moxi.history")) {
                finishOnCancel = false;
                setContentView(R.layout.moxi_main);
                initViews();
                this.presenter.expandPanel();
            }
            SessionChecker.start(this);

        } else {
            // let's see if we have SayHi installed
            ExecutorService executor =
                    AppUtils.executor;

            // The installed check relies on getApplicationInfo throwing NameNotFoundException when
            // the package is absent.
            boolean installed;
            try {
                getPackageManager()
                        .getApplicationInfo("com.velbetro.sayhi", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException ex) {
                installed = false;
            }

            if (!installed) {
                AppPreferences.clearPreferences(this);
                DialogBuilder builder = new DialogBuilder(this, 1);
                builder.setup();
                builder.setIcon(R.drawable.img_rise_big);
                builder.setMessage(R.string.sayhi_not_installed);
                final AlertDialog dlg = builder.setTitle(R.string.app_name).create();
                builder.setPositiveButton(R.string.ok, new ConfirmClickListener(MoxiMainActivity.this, dlg));
                builder.setNegativeButton(R.string.cancel, new LaunchCancelListener(this, 1));
                dlg.setOnCancelListener(new LaunchDismissListener(this, 1));
                return;
            }

            // If no saved state can be restored, the user sees a toast and the activity closes.
            boolean restored = MatchPrefs.restoreTrackingState(this);
            if (!restored) {
                app.filters.AppUtils.showShortToastResId(this, R.string.please_launch_from_sayhi);
                finish();
                return;
            }

            // On the standalone path the layout is shown, so finishOnCancel stays false.
            finishOnCancel = false;
            setContentView(R.layout.moxi_main);
            initViews();
            SessionChecker.start(this);
            // Only a VIEW intent with exactly this URI opens the rank list on top of the main
            // screen. Any exception, such as one from an intent with no action, is only logged.
            try {
                String action = intent.getAction();
                if (action.equals("android.intent.action.VIEW")) {
                    Uri uri = intent.getData();
                    if (uri != null && uri.toString().equals("moxi://startapp/ranklist"))
                        startActivity(new Intent(this, RankListActivity.class));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Does nothing while the layout has not been built.
    public final void notifyStateChanged(boolean reason, int current) {
        if (this.presenter != null) {
            this.presenter.showEditLayout(reason, current);
        }
    }

    // Only request code 1 is intercepted: it finishes when finishOnCancel is set and is otherwise
    // ignored. Every other code goes to super.
    protected final void onActivityResult(int i, int i2, Intent intent) {
        if (i != 1) {
            super.onActivityResult(i, i2, intent);
        } else if (this.finishOnCancel) {
            finish();
        }
    }

    public final void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.bt_start_10s:
                startByMode(2);
                break;
            case R.id.bt_start_aha:
                startByMode(DEFAULT_MODE);
                break;
            case R.id.bt_start_aloha:
                startByMode(1);
                break;
            case R.id.iv_avatar:
                startActivity(new Intent(this, MoxiMyProfileActivity.class));
                break;
            default:
                break;
        }

    }

    // Routing runs before the notification permission request, which repeats on each create until
    // granted. Request code 101 gets no handling in this class.
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
        }

    }

    // Back is first offered to the bottom panel; if the panel consumes it, the activity stays
    // open.
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            return this.presenter != null && this.presenter.onBackPressed() ? true : super.onKeyDown(keyCode, event);
        }
    }

    // setIntent makes later getIntent calls return this intent before routing runs again.
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    static {
        DEFAULT_MODE = 0;
    }
}

/*
 * Shows another user's profile: the avatar, the title with a flag, the level and a button to start
 * a chat. onCreate gets the profile id from the "chrl.dt" extra or from a deep-link URI and looks
 * up a stored buddy. If one exists, setupViews runs at once; otherwise a DispatchTask2 fetch is
 * queued on BuddySync.executor2 with a ProfileUpdateCallback, but only when ConnectionState
 * reports a connection. Fetched results go through onUserLoaded into setupViews and updateProfile,
 * which replaces user, refreshes caches and fades in the level. Between onStart and onStop a
 * receiver reacts to "chrl.aem" broadcasts with a buy-points dialog or an error toast.
 */
package live.brainbattle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.battle.AudioEventsHandler;
import app.battle.BitmapCache;
import app.battle.BuddyManager;
import app.battle.BuddySync;
import app.battle.DialogClickListener;
import app.battle.DismissClickListener;
import app.battle.MarketClickListener;
import app.call.ActionDialogClickListener;
import app.call.DispatchTask2;
import app.theme.ViewHelper;
import app.request.ConnectionState;
import quiz.BattleInfo;
import quiz.CallEventListener;
import app.ui.DialogBuilder;
import app.filters.AppUtils;
import app.filters.BackNavigator;

import com.renlevik.plugin.moxi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import live.aha.chat.SwipeActionBarActivity;

/**
 * Implements View.OnClickListener so that onClick can handle the start-chat button, which
 * setupViews wires to this activity.
 */
public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener {
    public static final int NONE = 0;
    /**
     * Filled in onCreate from the "chrl.dt8" extra; NONE is kept when the extra is absent.
     */
    protected int entryPoint = NONE;
    private ImageView avatarView;
    private View rootView;
    protected Button startChatButton;
    protected Toolbar toolbar;
    protected String profileId;
    /**
     * Stays null until a stored buddy is found or a fetch result arrives; updateProfile replaces
     * it with the fetched buddy.
     */
    protected BattleInfo user;
    protected TextView levelText;
    /**
     * Holds the last result given to updateProfile, which reads its timezoneOffset.
     */
    protected CallEventListener profileResult;


    /**
     * Because onStart registers and onStop unregisters it, the dialogs and toasts below appear
     * only while the screen is visible.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("chrl.aem")) {
                    final int statusCode = intent.getIntExtra("chrl.dt", -1);
                    // Status 120 opens a two-button dialog, and both buttons close the profile;
                    // the positive one first opens the buy-points screen.
                    if (statusCode == 120) {
                        AlertDialog.Builder alertBuilder = new DialogBuilder(ProfileOthersNewActivity.this, 1, false)
                                .setTitle(R.string.title_not_enough_points);
                        alertBuilder.setMessage(R.string.text_not_enough_points);
                        alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                app.common.AppUtils.openBuyPoints(ProfileOthersNewActivity.this);
                                finish();
                            }
                        });
                        alertBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        alertBuilder.show();
                    } else {
                        try {
                            // If the extra is missing, or holds any value but 555, the "chrl.dt2"
                            // message is toasted when it is present; the 555 value stays silent.
                            if (!intent.hasExtra("chrl.dt") || intent.getIntExtra("chrl.dt", -1) != 555) {
                                final String errMsg = intent.getStringExtra("chrl.dt2");
                                if (errMsg != null) {
                                    AppUtils.showLongToastSafe(ProfileOthersNewActivity.this, errMsg);
                                }
                            }
                        } catch (Exception e) {
                            util.AppUtils.logErrorMessage("ViewHplr", "ERROR in showError!!!!!", e);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure here, including a null action, is logged and swallowed, so a bad
                // broadcast can't crash the activity.
                Log.e("PflOthersAct","ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };
    private final IntentFilter statusFilter;
        
    public ProfileOthersNewActivity() {
        // The filter is built once per instance and matches only the "chrl.aem" action that
        // onReceive checks.
        statusFilter = new IntentFilter();
        statusFilter.addAction("chrl.aem");
    }
    
    
    // called once the profile has been fetched
    public static void onUserLoaded(ProfileOthersNewActivity activity, CallEventListener result) {
        // setupViews runs before updateProfile so that the avatar view and the chat button are
        // wired before the fetched data is applied; errors are printed and swallowed, leaving the
        // screen as it was.
        try {
            activity.setupViews(activity);
            activity.updateProfile(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public static void onAvatarChanged(ProfileOthersNewActivity activity) {
        try {
            // Passing false skips the cached-bitmap step and requests only the large image again.
            activity.loadAvatar(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * The act argument is used only to measure the screen width for the avatar height.
     */
    private void setupViews(final Activity act) {
        updateTitle();
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        loadAvatar(true);
        final Button startChatB = startChatButton;
        // Banned users and users whose chat is unavailable get no chat button at all; everyone
        // else gets a colored, clickable button that slides in.
        if (!this.user.isBanned() && !this.user.isChatUnavailable()) {
            ViewHelper.applyActionColor(startChatB);
            startChatB.setOnClickListener(this);
            final View startChatL = findViewById(R.id.layout_chat);
            final Animation pushUp = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
            // currTarget starts at 3 and then takes SDK_INT; below Lollipop the layout animates at
            // once, otherwise it is hidden and a DelayedAnimationTask on executor2 is handed the
            // view and animation.
            int currTarget = 3;
            try {
                currTarget = Build.VERSION.SDK_INT;
            } catch (NumberFormatException e) {
            }
            if (currTarget < Build.VERSION_CODES.LOLLIPOP) {
                startChatL.startAnimation(pushUp);// no need for delay in animation
            } else {
                startChatL.setVisibility(View.INVISIBLE);
                BuddySync.executor2.execute(new DelayedAnimationTask(this, startChatL, pushUp));
            }
        } else {
            startChatB.setVisibility(View.GONE);
        }
    
        final ImageView imageView = (ImageView) ProfileOthersNewActivity.this.findViewById(R.id.iv_avatar);
        // The avatar is made as tall as the screen is wide, so on a 1080-pixel-wide screen it
        // becomes 1080 pixels tall.
        final int avatarHeight = AppUtils.getScreenWidth(act);
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = avatarHeight;
        imageView.setLayoutParams(layoutParams);
    }
    
    
    /**
     * With fromLocalCache true, a cached bitmap is shown first, looked up by image name and then
     * by hiNo; an empty or null image name shows the default avatar and returns before any network
     * load.
     */
    private void loadAvatar(final boolean fromLocalCache) {
        final String imgName = user.img;
        if (fromLocalCache) {//show a cached bitmap first, if there is one
            if (imgName == null || imgName.length() == 0) {
                this.avatarView.setImageDrawable(ViewHelper.resolveDrawable(this, R.drawable.avatar_unknown_default_large));
                return;
            } else {
                Bitmap avatarH = BitmapCache.getBitmap(imgName);
                if (avatarH != null) {
                    this.avatarView.setImageBitmap(avatarH);
                } else {
                    avatarH = BitmapCache.getBitmap(this.user.hiNo);
                    if (avatarH != null) {
                        this.avatarView.setImageBitmap(avatarH);
                    }
                }
            }
        }
        //then load the large image
        String iURL = imgName;
        // Large-image name: a numeric hiNo gives imgName plus "_l", so "abc" becomes "abc_l";
        // otherwise everything up to the first underscore is replaced, so "x_123" becomes
        // "urpo_123", and a name with no underscore is used unchanged.
        if (AppUtils.isNumeric(this.user.hiNo)) {
            iURL = imgName + "_l";
        } else {
            final int indexOp = imgName.indexOf("_");
            if (indexOp != -1) {
                iURL = "urpo_" + imgName.substring(indexOp + 1);
            }
        }
        BattleInfo.loadImage(this, this.avatarView, iURL, -1, new AudioEventsHandler(this), false);
    }
    
    
    /**
     * Both this.user and res.getBuddy() must be non-null, since their image names are compared
     * before the swap.
     */
    protected final void updateProfile(final CallEventListener res) {
        profileResult = res;
        final BattleInfo cuser = this.user;
        final String ncuserimg = res.getBuddy().img;
        // A changed image name evicts the old bitmap stored under the user id and reloads the
        // large image, so a stale avatar is not reused.
        boolean refresh = !cuser.img.equals(ncuserimg);
        this.user = res.getBuddy();
        if (refresh) {
            final String userId = this.user.hiNo;
            app.core.BitmapCache.bitmapCache.remove(userId);
            loadAvatar(false);
        }
    
        updateTitle();
        // The fresh buddy is cached by hiNo and synced through the content resolver before
        // RESULT_OK is set, so the caller sees success only after the stored copy is updated.
        BitmapCache.cache.put(this.user.hiNo, this.user);
        BuddySync.refreshBuddy(this.getContentResolver(), this.user);
    
        loadAvatar(true);
        setResult(RESULT_OK, new Intent());
    
        final View statusButton = findViewById(R.id.bt_level);
        statusButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        statusButton.setVisibility(View.VISIBLE);
        // The level is shown one-based: a res.level of 4 is displayed as "Lv 5".
        this.levelText.setText("Lv " + (res.level + 1));
        this.levelText.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    
        final SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm a");
        // timezoneOffset counts half hours: 3 gives 3 * 1000 * 60 * 30 = 5,400,000 ms, which is
        // UTC+1:30.
        final int offset = profileResult.timezoneOffset * 1000 * 60 * 30;
        final SimpleTimeZone tz = new SimpleTimeZone(offset, "UTC");
        localDateFormat.setTimeZone(tz);
        final Date thedate = new Date();
        // Only the button label changes here; the click handler set in setupViews is left as it
        // is.
        if (res.isBlocked()) {//a blocked user gets an unblock button
            startChatButton.setText(R.string.ctx_unblock);
        }
    }
    
    
    /**
     * The action bar title is cleared and the toolbar's own tv_title is used instead; a null user
     * returns early and leaves that text unchanged.
     */
    public final void updateTitle() {
    
        getSupportActionBar().setTitle("");
        final TextView title = (TextView) toolbar.findViewById(R.id.tv_title);
        final BattleInfo cUser = this.user;
        if (cUser == null) {
            return;
        }
        if (cUser.isBanned()) {
            title.setText(R.string.account_banned);
        } else {
            title.setText(cUser.getDisplayName(this));
        }
        // The flag is loaded from the country code into the same title view, next to the name or
        // the banned text.
        final String countryCode = this.user.getCountry();
        app.common.AppUtils.loadFlagIcon(this, title, countryCode, true, false);
    }
    
    
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 154:
            {
                // Only a successful result for request 154 closes the profile.
                if (resultCode == RESULT_OK) {
                    finish();//leave the profile screen
                }
            }
            break;
        }
    }
    
    
    @Override
    public final void onClick(final View v) {
        // Only bt_start_chat is handled: a numeric hiNo opens a "10s" chat URI, a "sayhi_" id
        // opens a "sayhi" URI for result 756, and any other id does nothing.
        switch (v.getId()) {
            case R.id.bt_start_chat:
        
                final BattleInfo cUser = this.user;
                if (AppUtils.isNumeric(cUser.hiNo)) {
                    try {
                        final StringBuilder builder = new StringBuilder("10s").append("://chat/").append(cUser.hiNo);
                        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(i);
                        BackNavigator.applyOpenTransition(this);
                    } catch (final ActivityNotFoundException anfe) {
                        final DialogBuilder alert = new DialogBuilder(this, 0);
                        alert.setIcon(R.drawable.img_add_request_big);
                        alert.setup();
        
                        final AlertDialog.Builder builder = alert.setTitle(R.string.title_select_action);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.user_from_other_app_hint);
        
                        // The dialog is shown before the buttons are added because each button
                        // listener takes the built dialog as an argument.
                        final AlertDialog dialog = builder.show();
                        alert.setPositiveButton(R.string.ok, new ActionDialogClickListener(this, dialog, 1));
                        alert.setNegativeButton(R.string.cancel, new DialogClickListener(dialog, 1));
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } else if (cUser.hiNo.startsWith("sayhi_")) {
                    try {
                        final StringBuilder builder = new StringBuilder("sayhi").append("://chat/").append(cUser.hiNo);
                        final Intent sayhi = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
                        sayhi.addCategory(Intent.CATEGORY_BROWSABLE);
                        sayhi.addCategory(Intent.CATEGORY_DEFAULT);
                        sayhi.addCategory("10s");
                        startActivityForResult(sayhi, 756);
                        BackNavigator.applyOpenTransition(this);
                    } catch (final ActivityNotFoundException anfe) {
                        final DialogBuilder alert = new DialogBuilder(this, 0);
                        alert.setIcon(R.drawable.img_add_request_big);
                        alert.setup();
        
                        final AlertDialog.Builder builder = alert.setTitle(R.string.title_select_action);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.user_from_other_app_hint);
        
                        final AlertDialog dialog = builder.show();
                        alert.setPositiveButton(R.string.ok, new MarketClickListener(this, dialog));
                        alert.setNegativeButton(R.string.cancel, new DismissClickListener(dialog));
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            
        }
    }
    
    
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        final Intent i = getIntent();
        // entryPoint is read before the layout is inflated, so onCreateOptionsMenu can see it
        // later.
        entryPoint = i.getIntExtra("chrl.dt8", NONE);
        rootView = ViewHelper.inflateThemed(this, R.layout.profile_others_10s);
    
        startChatButton = (Button) findViewById(R.id.bt_start_chat);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        levelText = (TextView) findViewById(R.id.tv_level);
    
        // Without the "chrl.dt" extra, the id comes from the deep-link URI. For example
        // ".../p/12345/" loses the trailing slash, and its last segment "12345" is kept because it
        // is numeric; a non-numeric segment leaves the id null, so a toast is shown and the
        // activity closes.
        if (!i.hasExtra("chrl.dt")) {//deep link
            String profileId = null;
            try {
                final Uri data = i.getData();
                if (data != null && data.toString().length() > 0) {
                    final String currentPath = data.toString();
                    if (currentPath.startsWith("http://quizapp.example/p") || currentPath.startsWith("https://quizapp.example/p")) {
                        //the profile ID is the last path segment
                        String targetPath = currentPath;// drop a trailing / first
                        if (targetPath.endsWith("/")) {
                            targetPath = targetPath.substring(0, currentPath.length() - 1);
                        }
                        final String tmpId = targetPath.substring(targetPath.lastIndexOf("/") + 1);
                        if (AppUtils.isNumeric(tmpId)) {
                            profileId = tmpId;
                        }
                    }
                }
            } catch (Exception e) {
                util.AppUtils.logErrorMessage("PflOthersAct", "ERROR in _handleStatusIntent!!!", e);
            }
            this.profileId = profileId;
            if (profileId == null || profileId.length() == 0) {
                AppUtils.showShortToastResId(this, R.string.error_try_later);
                finish();
                return;
            }
    
            BuddyManager.getInstance();
            // A stored buddy is reused when there is one; otherwise user stays null and is fetched
            // below.
            final BattleInfo existingUser = BuddyManager.getBuddy(this, profileId);
            if (existingUser != null) {
                this.user = existingUser;
            }
        } else {
            this.profileId = i.getStringExtra("chrl.dt");
            this.user = BuddyManager.getBuddy(this, profileId);
        }
        // With no stored user, nothing is drawn yet; when ConnectionState reports no connection,
        // no fetch is queued.
        if (this.user != null) {
            setupViews(this);
        } else {
            final String userId = this.profileId;
            final ProfileUpdateCallback callback = new ProfileUpdateCallback(this, 0);
            final boolean connected = ConnectionState.checkConnection(this, callback);
            if (connected) {
                BuddySync.executor2.execute(new DispatchTask2(
                    this,
                        userId,
                        callback,
                        2
                ));
            }
        }
    }
    
    
    @Override
    protected final Dialog onCreateDialog(final int id) {
        // Delegates to the two-argument version with null args, so both dialog paths share one
        // switch.
        return this.onCreateDialog(id, null);
    }
    
    
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        try {
            if (entryPoint == 1) {
                getMenuInflater().inflate(R.menu.profile_others_report, menu);
            } else {
                getMenuInflater().inflate(R.menu.profile_others_report, menu);
            }
            // If inflation throws, the exception is swallowed and the superclass result is still
            // returned.
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            return super.onCreateOptionsMenu(menu);
        }
    }
    
    
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                BackNavigator.navigateBack(this);
                return true;
        
            case R.id.action_report:
                // With no return or break here, the report item shows its toast and then falls
                // through to the superclass call.
                AppUtils.showShortToastResId(this, R.string.abuse_submitted);
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    protected final void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop; removing either side would
        // unbalance the receiver.
        this.registerReceiver(statusReceiver, statusFilter);
    }
    
    
    @Override
    protected final void onStop() {
        super.onStop();
        this.unregisterReceiver(statusReceiver);
    }
    
    
    @Override
    protected final Dialog onCreateDialog(final int id, final Bundle args) {
        switch (id) {
            case 1204:
                // The report target is set from user.hiNo before the dialog is built, so this
                // needs a loaded user.
                ReportDialogHelper.setReportTarget(user.hiNo);
                return new ReportDialogHelper.ReportAbuseDialog(this);
            default:
                return null;
        }
    }
    
    
    /**
     * onDestroy and onKeyDown only delegate to the superclass and add no behavior of their own.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }
    
    
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
}

/*
 * Shows another user's profile. onCreate takes the profile id from the "chrl.dt" extra or from a
 * profile link in the intent data, then either draws a cached buddy at once or requests the
 * profile through OthersProfileRequest. setUpViews wires the avatar, chat and like controls, and
 * applyProfile later swaps in fetched data, refreshing caches, header, local time, like count and
 * hobby tags. The integer status, read from "chrl.dt8", decides what the chat button does and
 * changes to 0 after an unblock or to 5 for a boosted profile. Between onStart and onStop a
 * receiver shows error text from "chrl.aem" broadcasts.
 */
package live.alohanow;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.renlevik.plugin.moxi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import live.aha.chat.SwipeActionBarActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.buddy.Buddy;
import app.buddy.BuddyProfile;
import app.recycler.ui.UpdateListener;
import app.theme.ViewHelper;
import app.core.BitmapCache;
import app.common.BackgroundTask;
import app.filters.AppUtils;
import app.filters.BackNavigator;
import ui.AnimationHelper;
import ui.ChatCache;
import ui.GiftCache;
import adapter.HobbyTagAdapter;
import requests.LikeUserRequest;
import requests.OthersProfileRequest;

public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener {

    /**
     * Its label and click action depend on status; it is hidden for banned or never-seen buddies.
     */
    protected Button chatButton;
    public static final int DEFAULT_STATE = 0;

    /**
     * Mode from the "chrl.dt8" extra: 4 makes the chat button do nothing, 5 turns it into unblock,
     * 3 and 7 make it go back, and other values open the chat.
     */
    protected int status = DEFAULT_STATE;
    /**
     * Set from the cache in onCreate and replaced in applyProfile; setUpViews, loadAvatar and the
     * click handlers dereference it, so it must be non-null before they run.
     */
    protected Buddy profile;
    /**
     * Null until applyProfile runs; its online field serves as the already-liked flag.
     */
    protected BuddyProfile profileInfo;
    protected String profileId;
    private ImageView avatarView;
    protected Toolbar toolbar;
    protected TextView likesView;
    private View rootView;

    private Menu optionsMenu;

    /**
     * Shows the "chrl.dt2" text of a "chrl.aem" broadcast as a long toast, unless "chrl.dt" equals
     * 555; every failure is logged instead of thrown.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String intentAction = intent.getAction();
                int defaultValue = -1;

                if (intentAction.equals("chrl.aem")) {
                    defaultValue = intent.getIntExtra("chrl.dt", defaultValue);
                    ProfileOthersNewActivity activity = ProfileOthersNewActivity.this;

                    try {
                        // A missing "chrl.dt" counts as not 555, so the message is still shown.
                        if (!intent.hasExtra("chrl.dt") || intent.getIntExtra("chrl.dt", -1) != 555) {
                            String message = intent.getStringExtra("chrl.dt2");

                            if (message != null) {
                                AppUtils.showLongToastSafe(activity, message);
                            }
                        }
                    } catch (Exception e) {
                        util.AppUtils.logErrorMessage("ViewHplr", "ERROR in showError!!!!!", e);
                    }
                }
            } catch (Exception e) {
                Log.e("PflOthersAct", "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };

    /**
     * Built in the constructor so onStart can register the receiver for the "chrl.aem" action
     * only.
     */
    private final IntentFilter receiverFilter;

    public ProfileOthersNewActivity() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chrl.aem");
        receiverFilter = filter;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);

        Intent intent = getIntent();
        status = intent.getIntExtra("chrl.dt8", DEFAULT_STATE);
        rootView = ViewHelper.inflateThemed(this, R.layout.profile_others_aloha);

        chatButton = findViewById(R.id.bt_start_chat);

        toolbar = rootView.findViewById(R.id.toolbar);

        likesView = findViewById(R.id.tv_likes);
        // With no explicit id, the id is the last segment of a matching profile link: a link
        // ending in "/p/123/" loses its trailing slash and yields "123", while a non-numeric tail
        // leaves the id null.
        if (!intent.hasExtra("chrl.dt")) {
            profileId = null;

            try {
                Uri uri = intent.getData();

                if (uri != null && uri.toString().length() > 0) {
                    String response = uri.toString();

                    if (response.startsWith("http://profiles.example/p")
                            || response.startsWith("https://profiles.example/p")) {
                        if (response.endsWith("/")) {
                            response = response.substring(0, response.length() - 1);
                        }

                        profileId = response.substring(response.lastIndexOf("/") + 1);

                        if (!AppUtils.isNumeric(profileId))
                            profileId = null;
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged; profileId may then still be null, which the
                // check below catches.
                util.AppUtils.logErrorMessage("PflOthersAct", "ERROR in _handleStatusIntent!!!", e);
            }

            if (profileId != null && profileId.length() > 0) {
                GiftCache chatCache = GiftCache.getInstance();
                profile = GiftCache.getBuddyByHiNo(this, profileId);
            } else {
                AppUtils.showShortToastResId(this, R.string.error_try_later);
                finish();

                return;
            }
        } else {
            // An explicit id is used as given, without the numeric check applied to links.
            profileId = intent.getStringExtra("chrl.dt");

            profile = GiftCache.getBuddyByHiNo(this, profileId);
        }

        // A cached buddy is drawn immediately; otherwise the profile is requested with a listener
        // bound to this activity, and views are not set up here.
        if (profile != null) {
            setUpViews(this);
        } else {
            OthersProfileRequest.fetchOthersProfile(this, profileId, new ActivityUpdateListener(this));
        }
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        // Only id 1204 builds a dialog, the report-abuse dialog, after the viewed buddy's id is
        // handed to BuddyDataHelper; any other id yields null.
        switch (id) {
            case 1204:
                BuddyDataHelper.setHino(profile.buddyId);
                BuddyDataHelper.ReportAbuseDialog dialog = new BuddyDataHelper.ReportAbuseDialog(this);
                return dialog;
            default:
                return null;
        }
    }

    /**
     * Static entry used by DualDispatchRunnable: sets up views, then applies the fetched profile.
     * Both steps read the profile field, and any exception is printed and swallowed, which can
     * leave the screen half built.
     */
    public static void initProfile(ProfileOthersNewActivity activity, BuddyProfile buddyProfile) {
        try {
            activity.setUpViews(activity);
            activity.applyProfile(buddyProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires avatar, chat and like buttons; requires a non-null profile.
     */
    private void setUpViews(Activity activity) {
        updateHeader();
        avatarView = findViewById(R.id.iv_avatar);

        // Shows a cached or placeholder image first, then starts loading the large version.
        loadAvatar(true);

        avatarView.setOnClickListener(this);
        final Button chatButton = this.chatButton;

        // Banned or never-seen buddies get no chat button and no push-up animation of the chat
        // bar.
        if (profile.isBanned() || profile.isNeverSeen()) {
            chatButton.setVisibility(View.GONE);
        } else {
            // Status 4 keeps the layout's default label; 5 relabels the button as unblock.
            if (status == 4) {
            } else if (status == 5) {
                chatButton.setText(R.string.ctx_unblock);
            }

            ViewHelper.applyActionColor(chatButton);

            chatButton.setOnClickListener(this);

            final View chatLayout = findViewById(R.id.layout_chat);
            BuddyDataHelper.animatePushUp(this, chatLayout);
        }

        final View likeButton = findViewById(R.id.bt_like);
        likeButton.setOnClickListener(this);

        // The avatar height is set to the screen width, so the image is as tall as the screen is
        // wide.
        ImageView avatarView = findViewById(R.id.iv_avatar);
        final int screenHeight = AppUtils.getScreenWidth(activity);
        final ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        params.height = screenHeight;
        avatarView.setLayoutParams(params);
    }

    /**
     * With hasCached it first shows a bitmap cached under the image URL, else one cached under the
     * buddy id, or the default image when the URL is null or empty, in which case it stops there.
     * Otherwise it goes on to load a derived large-image key through Buddy.loadAvatar.
     */
    final void loadAvatar(boolean hasCached) {
        String imgUrl = profile.imageUrl;

        if (hasCached) {
            if (imgUrl == null || imgUrl.length() == 0) {
                avatarView.setImageDrawable(ViewHelper.resolveDrawable(this, R.drawable.avatar_unknown_default_large));
                return;
            } else {
                final Bitmap cachedBitmap = ChatCache.loadBitmap(imgUrl);

                if (cachedBitmap != null) {
                    avatarView.setImageBitmap(cachedBitmap);
                } else {
                    final Bitmap thumbAvatar = ChatCache.loadBitmap(profile.buddyId);

                    if (thumbAvatar != null) {
                        avatarView.setImageBitmap(thumbAvatar);
                    }
                }
            }
        }

        // Numeric buddy ids get "_l" appended, so "abc" becomes "abc_l"; other ids have everything
        // up to the first underscore replaced by "urpo_", so "x_12" becomes "urpo_12", and a URL
        // without an underscore is used unchanged.
        if (AppUtils.isNumeric(profile.buddyId)) {
            imgUrl += "_l";
        } else {
            final int underscore = imgUrl.indexOf("_");

            if (underscore != -1) {
                imgUrl = "urpo_" + imgUrl.substring(underscore + 1);
            }
        }

        GiftCache chatCache = GiftCache.getInstance();
        Buddy.loadAvatar(this, chatCache, avatarView, imgUrl, -1, new ProfileUpdateListener(this), false);
    }

    /**
     * Swaps in fetched profile data and refreshes header, caches, like count, local time, hobby
     * tags and chat state; it touches views, so it belongs on the UI thread.
     */
    protected final void applyProfile(final BuddyProfile buddyProfile) {
        profileInfo = buddyProfile;
        // Compared before profile is replaced; a changed image URL evicts the bitmap cached under
        // the buddy id and reloads without the cached preview.
        final boolean newAvatar = !profile.imageUrl.equals(buddyProfile.getBuddy().imageUrl);
        profile = buddyProfile.getBuddy();
        if (newAvatar) {
            final String profileId = profile.buddyId;
            BitmapCache.bitmapCache.remove(profileId);

            loadAvatar(false);
        }

        updateHeader();
        // The fresh buddy is stored in ChatCache.buddyCache under its id and passed to
        // BuddyDataHelper.refreshBuddy with the content resolver.
        ChatCache.buddyCache.put(profile.buddyId, profile);

        ContentResolver res = getContentResolver();
        BuddyDataHelper.refreshBuddy(res, profile);

        // Shows any cached preview and starts a load; when the URL changed this is a second load
        // after the one above.
        loadAvatar(true);
        // RESULT_OK with an empty intent tells the caller the profile loaded.
        setResult(RESULT_OK, new Intent());

        final FloatingActionButton likeButton = findViewById(R.id.bt_like);
        likeButton.show();

        // The like count is read from lastActivity, the same field the like handler increments.
        likesView.setText(String.valueOf(buddyProfile.lastActivity));
        likesView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm a");
        // The offset is stored in half hours.
        SimpleTimeZone gmtZone = new SimpleTimeZone(profileInfo.timeZone * 60 * 60 * 1000 / 2, "UTC");
        // Worked example: timeZone 11 gives 11*3,600,000/2 = 19,800,000 ms, i.e. UTC+5:30; the
        // current time in that zone goes under the title.
        sdf.setTimeZone(gmtZone);
        Date date = new Date();
        TextView subTitleView = toolbar.findViewById(R.id.tv_sub_title);
        subTitleView.setText(sdf.format(date));
        // Hours 6 through 18 inclusive in the buddy's zone show the noon icon, others the evening
        // icon; 18:59 still counts as noon and 19:00 as evening.
        int hourOfDay = Calendar.getInstance(gmtZone).get(Calendar.HOUR_OF_DAY);

        int drawable = R.drawable.weather_evening;

        if (hourOfDay >= 6 && hourOfDay <= 18) {
            drawable = R.drawable.weather_noon;
        }

        subTitleView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

        // Hobbies arrive as JSON such as {"d":[2,5]}; each number indexes
        // BuddyProfile.getHobbyLabels() and becomes a localized label. An empty string, no "d", an
        // empty array or any parse or index error leaves allTagLabels null, since it is assigned
        // only after the loop completes.
        String[] allTagLabels = null;
        final String hobby = buddyProfile.hobby;

        try {
            if (hobby.length() != 0) {
                JSONObject obj = new JSONObject(hobby);

                if (obj.has("d")) {
                    JSONArray arr = obj.getJSONArray("d");
                    int count = arr.length();

                    if (count != 0) {
                        int[] labels = BuddyProfile.getHobbyLabels();
                        String[] tagLabels = new String[count];

                        for (int i = 0; i < count; ++i) {
                            tagLabels[i] = getString(labels[arr.getInt(i)]);
                        }

                        allTagLabels = tagLabels;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tag list is inflated from its ViewStub the first time; later calls find the already
        // inflated RecyclerView.
        if (allTagLabels != null) {
            RecyclerView listView = findViewById(R.id.list_hobby_tag);

            if (listView == null) {
                ViewStub stub = findViewById(R.id.stub_hobby_tag);
                listView = (RecyclerView) stub.inflate();
            }

            // The span count equals the screen width in pixels, and LabelSpanSizeLookup gets the
            // labels plus a Paint and Rect to size each item's spans.
            GridLayoutManager linearLayout = new GridLayoutManager(ProfileOthersNewActivity.this, AppUtils.getScreenWidth(ProfileOthersNewActivity.this));
            Rect bounds = new Rect();
            Paint paint = new Paint();
            linearLayout.setSpanSizeLookup(new LabelSpanSizeLookup(allTagLabels, paint, ProfileOthersNewActivity.this, bounds));
            listView.setLayoutManager(linearLayout);

            listView.startAnimation(AnimationUtils.loadAnimation(ProfileOthersNewActivity.this, android.R.anim.fade_in));
            listView.setAdapter(new HobbyTagAdapter(ProfileOthersNewActivity.this, allTagLabels));
        } else {
            // With no tags, an already inflated list is emptied through its adapter; a stub never
            // inflated is left alone.
            View others = findViewById(R.id.list_hobby_tag);
            if (others != null) {
                RecyclerView rv = (RecyclerView) others;
                HobbyTagAdapter hobbiesAdapter = (HobbyTagAdapter) rv.getAdapter();
                hobbiesAdapter.clear();
            }
        }

        // A boosted profile switches status to 5, so the chat button becomes an unblock action.
        if (buddyProfile.isBoosted() && status != 5) {
            status = 5;
            chatButton.setText(R.string.ctx_unblock);
        }
    }

    /**
     * Blanks the action bar title and writes the name, or the banned notice, into the toolbar's
     * title view with a flag icon from the status text; with no profile only the blanking happens.
     */
    public final void updateHeader() {
        getSupportActionBar().setTitle("");

        TextView titleView = toolbar.findViewById(R.id.tv_title);

        if (profile == null) {
            return;
        }

        if (profile.isBanned()) {
            titleView.setText(R.string.account_banned);
        } else {
            titleView.setText(profile.getDisplayLabel(this));
        }

        app.common.AppUtils.loadFlagIcon(this, titleView, profile.getStatusText(), true, false);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop so the pair stays balanced; Android throws
        // when unregistering a receiver that is not registered.
        registerReceiver(chatReceiver, receiverFilter);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(chatReceiver);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 154:
                if (resultCode == RESULT_OK) {
                    AnimationHelper.openChat(this, profile);
                    finish();
                }

                break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            // With status 4, getCallingActivity() returns null if this activity was not started
            // for a result; the exception is swallowed below and no menu is inflated.
            if (status == 4 && getCallingActivity().getShortClassName().endsWith("AddBuddyActivity")) {
                return super.onCreateOptionsMenu(menu);
            }

            if (status == 1) {
                getMenuInflater().inflate(R.menu.profile_others_report, menu);
            } else {
                getMenuInflater().inflate(R.menu.profile_others_report, menu);
            }

            optionsMenu = menu;
        } catch (Exception e) {
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            BackNavigator.navigateBack(this);
            return true;
        } else if (id == R.id.action_report) {

            AppUtils.showLongToastResId(this, R.string.abuse_submitted);

            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.bt_start_chat) {
            // Status 4 does nothing, 5 unblocks in the background, 3 and 7 go back, and any other
            // value opens the chat.
            if (status == 4) {
            } else if (status == 5) {
                final GiftCache chatCache = GiftCache.getInstance();
                final String hiNo = profile.buddyId;
                // Its work is posted to the UI thread; whatever eventCode arrives, it resets
                // status to 0, relabels the button and returns RESULT_FIRST_USER with the id under
                // "chrl.dt".
                UpdateListener unblockListener = new UpdateListener() {

                    @Override
                    public void onUpdate(int eventCode, Object result) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Button chatButton = findViewById(R.id.bt_start_chat);
                                    final View chatLayout = findViewById(R.id.layout_chat);
                                    BuddyDataHelper.animatePushUp(ProfileOthersNewActivity.this, chatLayout);

                                    chatButton.setText(R.string.start_new);

                                    status = 0;
                                    Intent intent = new Intent();
                                    intent.putExtra("chrl.dt", profileId);
                                    setResult(Activity.RESULT_FIRST_USER, intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                };
                // The unblock runs as a BackgroundTask on ChatCache.executor with the buddy id and
                // the listener above.
                ChatCache.executor.execute(new BackgroundTask(this, hiNo, unblockListener));
            } else if (status != 3 && status != 7) {
                AnimationHelper.openChat(this, profile);
            } else {
                BackNavigator.navigateBack(this);
            }
        } else if (id == R.id.bt_like) {
            // A buddy already marked as liked gets a toast and no request.
            if (profileInfo != null && profileInfo.online) {
                AppUtils.showShortToastResId(ProfileOthersNewActivity.this, R.string.already_liked);
                return;
            }

            // On success the flag is set and the shown count grows by one, so 7 becomes 8; 103 and
            // 19235 map to connection messages, and any other code is shown as "ERROR:" plus the
            // code.
            LikeUserRequest.likeUser(this, profile.buddyId, true, new UpdateListener() {
                @Override
                public void onUpdate(final int eventCode, final Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (eventCode == 0) {
                                    profileInfo.online = true;
                                    profileInfo.lastActivity = profileInfo.lastActivity + 1;
                                    likesView.setText(String.valueOf(profileInfo.lastActivity));
                                    AnimationHelper.showLikeAnim(ProfileOthersNewActivity.this);
                                } else if (eventCode == 103) {
                                    Snackbar.make(rootView, R.string.error_not_connected, Snackbar.LENGTH_SHORT).show();
                                } else if (eventCode == 19235) {
                                    Snackbar.make(rootView, R.string.error_network_not_available, Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Snackbar.make(rootView, "ERROR:" + eventCode, Snackbar.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

}

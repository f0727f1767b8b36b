/*
 * Runs the shared part of a match screen, where the user flips vertically through coloured pages
 * and each page hosts one call. onCreate builds the pager and starts the camera-then-microphone
 * permission chain, after which setupPager wires flipping and page selection. Subclasses bind
 * pages and start calls through initCall. Each call replaces the controller and session, which the
 * receivers, the points button and the CallHostActivity getters then read. The receivers are
 * registered only between onResume and onPause.
 */
package live.aha.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlevik.plugin.moxi.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.call.BuddyStore;
import app.call.PhaseTimer;
import app.call.RelaxAnimHelper;
import app.chat.gift.BaseCallHost;
import app.chat.gift.BaseMatchView;
import app.chat.gift.CallHostActivity;
import app.common.RemoteConfig;
import app.core.BitmapCache;
import app.filters.JSONResourceReader;
import app.filters.PermissionHelper;
import app.model.GiftImage;
import offscroll.VerticalViewPager;

/**
 * Base of the aha match screen: a vertical pager of match pages, the flip timer, the camera and
 * microphone permissions, and the call (session) with its in-call controls (controller).
 */
public abstract class MatchFlipActivity extends AppCompatActivity implements CallHostActivity {
    /**
     * initCall resets it, a connected call starts phase one and an ended call starts phase two.
     */
    public PhaseTimer timer;
    public BaseMatchView controller;
    public BaseCallHost session;
    protected PageAdapter pageAdapter;
    public VerticalViewPager pager;
    protected View headerView;
    protected View footerView;
    /** Cleared while the purchase screen is open, so leaving the app does not hang up. */
    public boolean enabled = true;
    /** Set until the permissions are granted. */
    public boolean autoPlay = true;
    protected TextView pointsButton;
    public RecyclerView commentList;
    public FrameLayout commentsContainer;
    protected JSONResourceReader flipDialog;
    protected long lastTime;
    PermissionHelper permissionHelper;
    /** Channels whose end has already moved the pager on. */
    public final Set<String> endedChannels = new HashSet<>();

    /**
     * Hands the selected page and its palette to the subclass; it skips the page if the adapter
     * does not exist yet or if the position has no palette, as with a destroyed page.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (pageAdapter == null) return;
            int[] colors = pageAdapter.getColors(position);
            if (colors == null) return;
            onPageChanged(position, colors);
        }
    };

    protected abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    protected abstract void onPageChanged(int currentPage, int[] colors);
    protected abstract void onLeave();
    protected abstract void prepareCall();
    public abstract void onGiftReceived(String json);
    public abstract void showProfile(GiftImage giftImage, boolean autoHide);
    protected abstract void bindPage(ViewGroup node, int color);
    protected abstract void initViews();
    protected abstract void releaseResources();
    /**
     * Called by initCall once per call, after the new controller has been given its role and video
     * flag.
     */
    protected abstract BaseCallHost createSession(Intent intent);
    protected abstract BaseMatchView createController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_match_flip_aha);

        timer = new PhaseTimer();
        pager = (VerticalViewPager) findViewById(R.id.vp);
        pageAdapter = new PageAdapter(this);
        pager.setAdapter(pageAdapter);
        commentsContainer = (FrameLayout) findViewById(R.id.comments_container);
        pointsButton = (TextView) findViewById(R.id.bt_points);
        // The points count is read from RemoteConfig.savedVersion here, again on resume and on
        // each aha.ptschngd broadcast.
        pointsButton.setText(String.valueOf(RemoteConfig.savedVersion));

        // Runs after the shared views have been found, so initViews can use the pager and the
        // points button.
        initViews();

        // Camera (106) first; MatchFlipPermissions asks for the microphone (105) and then sets up
        // the pager.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.requestPermission(Manifest.permission.CAMERA, 106, new MatchFlipPermissions(this));
    }

    /**
     * Called once the permissions allow: flip requests go to FlipPagerListener and page changes go
     * to pageListener.
     */
    static void setupPager(final MatchFlipActivity activity) {
        activity.pager.setOnFlipRequestListener(new FlipPagerListener(activity));
        activity.pager.addOnPageChangeListener(activity.pageListener);
        // Adding the listener does not report the page already shown, so after the next layout
        // pass the current item is reported by hand; this gives the subclass its first
        // onPageChanged.
        activity.pager.post(new Runnable() {
            @Override
            public void run() {
                activity.pageListener.onPageSelected(activity.pager.getCurrentItem());
            }
        });
    }

    /**
     * Starts the call that the intent describes: a new call controller, the matched buddy and its
     * likes. The page shown gets the video views once they exist.
     */
    public final void initCall(Intent intent) {
        // Every call starts from a reset timer and a cleared lastTime, whatever the previous call
        // left behind.
        timer.reset();
        lastTime = 0;
        // A new controller per call; it finds the chat panel of an earlier call and reuses it.
        controller = createController();
        pointsButton.setOnClickListener(controller);
        // The role defaults to 0 and the video flag to true when the intent lacks them.
        controller.callRole = intent.getIntExtra("chrl.dt2", 0);
        controller.videoEnabled = intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
        session = createSession(intent);
        // Without chrl.dt no buddy is loaded here; buddyReceiver can supply one later for this
        // channel.
        if (intent.hasExtra("chrl.dt")) {
            controller.setBuddy(BuddyStore.loadBuddy(getContentResolver(), intent.getStringExtra("chrl.dt")));
            controller.setZanState(intent.getLongExtra("chrl.dt5", 0), intent.getBooleanExtra("chrl.dt6", false));
        }
    }

    /** A new match handed in while this screen is open: the call moves onto the page shown. */
    public final void handleCallIntent(Intent intent) {
        if (headerView == null) {
            // The first page is not bound yet; it starts the call from getIntent().
            return;
        }
        initCall(intent);
        // Only the page shown now is rebound; if that position has no page view, the session is
        // created but gets no views.
        int page = pager.getCurrentItem();
        ViewGroup node = pageAdapter.getPage(page);
        if (node != null) {
            // Palette entry 0, the page's background colour, goes to the subclass before the
            // session attaches its views.
            bindPage(node, pageAdapter.getColors(page)[0]);
            session.bindViews(node);
        }
    }

    public final void autoNext(int reason, String text) {
        // runOnUiThread lets callers on other threads use this; on the main thread the pager move
        // runs at once.
        runOnUiThread(new MatchFlipRunnable(this, reason, text, null, MatchFlipRunnable.KIND_PAGER));
    }

    public final void onCallHangUp() {
        // Does nothing before the first call has created a session.
        if (session != null) {
            session.endCall();
        }
    }

    @Override
    public void onCallConnected() {
        timer.startPhaseOne();
        lastTime = 0;
        controller.ready = true;
        controller.setReportVisible(true);
        // A buddy that arrived before the connection is applied now that the controller is ready.
        if (controller.buddy != null) {
            controller.onBuddyUpdate(controller.buddy);
        }
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        if (commentList != null) {
            commentList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCallEnded() {
        timer.startPhaseTwo();
    }

    @Override
    public final String getChannelId() {
        // Null before the first initCall, so callers must allow for a missing channel.
        return controller == null ? null : controller.getChannelId();
    }

    @Override
    public final BaseCallHost getCallHost() {
        return session;
    }

    @Override
    public final BaseMatchView getChatPanel() {
        return controller;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The subclass goes first; only results it declines reach AppCompatActivity.
        if (!handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper gets the results first, which drives the camera-then-microphone chain;
        // codes it does not claim fall through to the default handling.
        if (permissionHelper == null || !permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Android calls this when the user leaves by their own action, such as pressing Home, but
        // not for an incoming phone call.
        onLeave();
    }

    /** The points balance changed (a call started, a gift was sent), or a gift came (its JSON in chrl.dt). */
    private final BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A gift broadcast is handed to the subclass and does not refresh the points count.
            if ("aha.gift.receive".equals(intent.getAction())) {
                onGiftReceived(intent.getStringExtra("chrl.dt"));
                return;
            }
            pointsButton.setText(String.valueOf(RemoteConfig.savedVersion));
        }
    };

    /** The partner that a "matched" event brought (util.AppUtils.handleNotificationAction), for this call's channel. */
    private final BroadcastReceiver buddyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for another channel, or ones that arrive before any call, are ignored.
            if (controller == null || !intent.getStringExtra("chrl.dt").equals(controller.getChannelId())) return;
            controller.setBuddy(BuddyStore.loadBuddy(getContentResolver(), intent.getStringExtra("chrl.dt2")));
            controller.setZanState(intent.getLongExtra("chrl.dt5", 0), intent.getBooleanExtra("chrl.dt6", false));
            controller.onBuddyUpdate(controller.buddy);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        pointsButton.setText(String.valueOf(RemoteConfig.savedVersion));
        // One receiver handles both points changes and received gifts; the buddy receiver listens
        // for bdy.s.up.
        final IntentFilter filter = new IntentFilter("aha.ptschngd");
        filter.addAction("aha.gift.receive");
        LocalBroadcastManager.getInstance(this).registerReceiver(pointsReceiver, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(buddyReceiver, new IntentFilter("bdy.s.up"));
    }

    @Override
    protected void onPause() {
        // Broadcasts sent while the screen is paused are missed; onResume re-reads the points
        // count to make up for it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pointsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(buddyReceiver);
        super.onPause();
    }

    /**
     * Shows a downloaded picture on a match page, unless the page has moved on to another peer
     * meanwhile.
     */
    public static void loadImageSafely(MatchFlipActivity activity, String key, ImageView imageView, ViewGroup page) {
        // The key must still be the current buddy's image URL, so a picture that finishes after
        // the user has flipped on is dropped.
        if (activity.controller == null || activity.controller.buddy == null
                || !key.equals(activity.controller.buddy.imageUrl)) {
            return;
        }
        // The memory cache is tried first, then the file of that name in RemoteConfig.cacheDir; a
        // decoded file is cached for next time, and an unreadable one leaves the page as it was.
        Bitmap bitmap = BitmapCache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(new File(RemoteConfig.cacheDir, key).getAbsolutePath());
            if (bitmap == null) {
                return;
            }
            BitmapCache.put(key, bitmap);
        }
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        // The loading animation is hidden only once a picture is actually shown.
        RelaxAnimHelper.hideLogoAnim(activity, page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * A fixed, large number of match pages. Views of pages that were removed are reused, and each
     * new page gets a fresh palette: [0] background, [1] and [2] logo colours.
     */
    public static final class PageAdapter extends PagerAdapter {
        private final AppCompatActivity activity;
        private final LayoutInflater inflater;
        /**
         * Live pages and their palettes, kept by position; instantiateItem sets both entries
         * together.
         */
        private final SparseArray<ViewGroup> pages = new SparseArray<>();
        private final SparseArray<int[]> colors = new SparseArray<>();
        /**
         * Views of destroyed pages, reused in first-in, first-out order before any new view is
         * inflated.
         */
        private final java.util.LinkedList<ViewGroup> recycled = new java.util.LinkedList<>();

        public PageAdapter(AppCompatActivity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
        }

        public static void postUpdate(PageAdapter adapter) {
            adapter.notifyDataSetChanged();
        }

        public ViewGroup getPage(int position) {
            return pages.get(position);
        }

        public int[] getColors(int position) {
            return colors.get(position);
        }

        @Override
        public int getCount() {
            // Fixed page count: positions run from 0 to 1998.
            return 1999;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position that is still alive keeps its view and palette; otherwise a recycled or
            // newly inflated view gets a fresh palette and the loading animation.
            ViewGroup page = pages.get(position);
            if (page == null) {
                page = recycled.isEmpty()
                        ? (ViewGroup) inflater.inflate(R.layout.list_camera_match_aha, container, false)
                        : recycled.removeFirst();
                int[] palette = RelaxAnimHelper.randomPalette();
                page.setBackgroundColor(palette[0]);
                RelaxAnimHelper.showLoadingAnim(activity, page, palette[1], palette[2]);
                colors.put(position, palette);
                pages.put(position, page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view moves from the map to the recycle list, so a later instantiateItem for this
            // position draws a new palette; leaving page 5 and returning shows it in other
            // colours.
            container.removeView((View) object);
            ViewGroup page = pages.get(position);
            if (page != null) {
                pages.remove(position);
                recycled.add(page);
            }
            // The palette is removed as well, so getColors returns null for a destroyed position
            // and pageListener ignores that position.
            colors.remove(position);
        }
    }
}

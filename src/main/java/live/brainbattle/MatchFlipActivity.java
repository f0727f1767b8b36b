/*
 * Hosts a vertically paged camera battle screen whose pages come from CameraPagerAdapter, and
 * leaves engine, renderer, session and call creation to subclasses. onCreate builds the broadcast
 * filter, inflates the layout, calls initEngine, installs the adapter and requests camera
 * permission. onResume and onPause register and unregister the local-broadcast receiver. Selecting
 * a page runs onPageReady with that page's color array. initFromIntent creates the session before
 * the call, because a subclass may build the call from the session. The session, the call and the
 * active flag are shared by the receiver, the BattleHost callbacks and isCurrentCall.
 */
package live.brainbattle;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.battle.BuddyCache;
import app.battle.DispatchRunnable;
import app.battle.NoopCallbacks;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renlevik.plugin.moxi.R;

import app.call2.BaseChatFragment;
import app.call2.BattleHost;
import app.call2.BattleSession;

import java.util.HashSet;
import java.util.LinkedList;

import live.aha.chat.MatchFlipRunnable;

import offscroll.VerticalViewPager;
import offscroll.VerticalViewPagerOneWay;

import org.webrtc.AHASurfaceViewRenderer;

import app.common.RemoteConfig;

import quiz.BattleInfo;

import app.filters.AppUtils;
import app.filters.PermissionHelper;

public abstract class MatchFlipActivity extends AppCompatActivity implements BattleHost {
    public static final int DEFAULT_PAGE = 0;

    /**
     * Session ids already handled by the removal branch of the receiver; Set.add returns false for
     * an id seen before, so a repeated broadcast for the same id is not acted on twice.
     */
    public final HashSet<String> removedChannels = new HashSet<>();
    protected VerticalViewPager viewPager;
    public BaseChatFragment call;
    protected CameraPagerAdapter pagerAdapter;
    /**
     * Set by initFromIntent and cleared by DeactivateRunnable; isCurrentCall reports false while
     * it is false.
     */
    boolean active = true;
    protected AHASurfaceViewRenderer localRenderer;
    protected AHASurfaceViewRenderer remoteRenderer;
    /**
     * Handles the four actions added in onCreate, and passes any other action that reaches it to
     * onBroadcast. Each branch that acts first needs a session, and then needs the "chrl.dt" extra
     * to match the session id, so broadcasts for other sessions are ignored.
     */
    protected final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("bdy.s.up".equals(action)) {
                if (session == null) return;
                String t1 = intent.getStringExtra("chrl.dt");
                if (!t1.equals(session.getSessionId())) return;
                String t2 = intent.getStringExtra("chrl.dt2");
                // Looks up the buddy named by the second extra, stores it as the opponent and
                // pushes it into the session. A null lookup still replaces session.opponent but
                // skips updateBattle.
                BattleInfo info = BuddyCache.getBuddy(MatchFlipActivity.this, t2);
                session.opponent = info;
                applyBattleInfo(info);
            } else if (action.equals("aha.friend.oflncel")) {
                if (session == null) return;
                String t1 = intent.getStringExtra("chrl.dt");
                if (!t1.equals(session.getSessionId())) return;

                // A missing extra defaults to 0, so the first message is shown; values other than
                // 0 and 1 show nothing.
                int reason = intent.getIntExtra("chrl.dt2", 0);
                if (reason == 0) {
                    AppUtils.showShortToastResId(MatchFlipActivity.this, R.string.error_pick_by_others);
                } else if (reason == 1) {
                    AppUtils.showShortToastResId(MatchFlipActivity.this, R.string.error_hang_by_remote);
                }
            } else if (action.equals("aha.ptschngd")) {
                // no action needed here
            } else if (action.equals("aha.rmex")) {
                if (session == null) return;
                String t = intent.getStringExtra("chrl.dt");
                // Acts only the first time a given id arrives. For example, two removal broadcasts
                // for id "x" in a row set channelRemoved once, because the second add returns
                // false.
                if (session.getSessionId() != null
                        && session.getSessionId().equals(t)
                        && removedChannels.add(t)) {

                    call.channelRemoved = true;
                    autoNextByReason(0);
                }
            } else {
                onBroadcast(action, intent);
            }
        }
    };
    protected BattleSession session;
    PermissionHelper permissionHelper = null;
    protected IntentFilter intentFilter;
    /**
     * Only page selection is handled: it forwards the selected position and that page's colors to
     * onPageReady, and does nothing until an adapter exists.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageSelected(int position) {
            if (pagerAdapter == null) return;
            int[] colors = pagerAdapter.getPageColors(position);
            onPageReady(position, colors);
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    };


    // code 2: a channel error is fatal unless it concerns one of this channel's paths; code 6: go to the next page
    public static void handleEvent(MatchFlipActivity activity, int code, String data) {
        // Example with channel id "abc": data containing "/leave/abc" is ignored, while data
        // holding only "/join/xyz" shows the toast, hangs up and finishes. Code 2 with null data
        // falls through to the last branch and is fatal.
        if (code == 2 && data != null) {
            String cn = "/join/" + activity.getChannelId();
            int idx = data.indexOf(cn);
            if (idx == -1) {
                cn = "/leave/" + activity.getChannelId();
                idx = data.indexOf(cn);
                if (idx == -1) {
                    cn = "/message/" + activity.getChannelId();
                    idx = data.indexOf(cn);
                    if (idx == -1) {
                        AppUtils.showLongToastResId(activity, R.string.error_try_later);
                        activity.onCallHangUp();
                        activity.finish();
                    }
                }
            }

        } else if (code == 6) {
            // Advances one page without animation; the page change fires onPageSelected, which
            // drives onPageReady for the new page.
            int page = activity.viewPager.getCurrentItem();
            activity.viewPager.setCurrentItem(page + 1, false);
        } else {
            AppUtils.showLongToastResId(activity, R.string.error_try_later);
            activity.onCallHangUp();
            activity.finish();
        }
    }

    protected abstract BaseChatFragment createCall(Intent i);

    public final void initFromIntent(Intent intent) {
        // Re-arms the active flag, so isCurrentCall can report true again for the call created
        // below.
        active = true;

        // bit 4 of the remote flags blocks this screen
        if ((RemoteConfig.flags & 4L) != 0) {
            AppUtils.showShortToastResId(this, R.string.error_try_later);
            finish();
            return;
        }

        // The session must exist before createCall runs, because a subclass may pass the session
        // into the call it builds.
        session = createSession();

        call = createCall(intent);

        // An intent that names an opponent fills session.opponent right away; otherwise the
        // opponent arrives later through the receiver's first branch.
        if (intent.hasExtra("chrl.dt")) {
            BattleInfo info = BuddyCache.getBuddy(this, intent.getStringExtra("chrl.dt"));
            session.opponent = info;
            applyBattleInfo(info);
        }

        // On the default page, binding is left to the page-ready path. On any other page the
        // renderers are moved into that page and the call is bound here, and the wait hint stays
        // shown until onBattleStart hides it.
        if (viewPager.getCurrentItem() != DEFAULT_PAGE) {
            View view = pagerAdapter.getPageView(viewPager.getCurrentItem());
            int[] list = pagerAdapter.getPageColors(viewPager.getCurrentItem());
            attachRenderers((ViewGroup) view, list[0]);

            call.bindViews(view);
            findViewById(R.id.tv_wait_hint).setVisibility(View.VISIBLE);
        }
    }

    protected abstract BattleSession createSession();

    protected abstract void attachRenderers(ViewGroup parent, int colorLeft);

    @Override
    public void onMatchStart() {
        // Posted rather than run inline, so the flag changes on the UI thread even when this
        // callback arrives on another thread.
        runOnUiThread(new DeactivateRunnable(this));
    }

    @Override
    public final String getChannelId() {
        // Null until initFromIntent has created a session.
        if (session != null) return session.getSessionId();
        return null;
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onBattleStart() {
        // Re-applies the stored opponent (applyBattleInfo skips a null one), swaps the wait hint
        // for the exit button and marks the session active.
        applyBattleInfo(session.opponent);
        findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_wait_hint).setVisibility(View.GONE);
        session.active = true;
    }

    @Override
    public final BaseChatFragment getChat() {
        return call;
    }

    @Override
    public final void setCallListener(BaseChatFragment.CallListener callListener) {
        // Registering the listener is handed to the call's snapshot capture, so call must already
        // exist when this runs.
        call.captureSnapshots(callListener);
    }

    private void applyBattleInfo(BattleInfo info) {
        // A null info is ignored, but session itself is not checked here.
        if (info != null) session.updateBattle(info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
    }

    protected void registerReceivers() {
        // Marks the call as in the foreground before listening for broadcasts; onPause undoes
        // both.
        if (call != null) {
            call.inForeground = true;
        }
        LocalBroadcastManager.getInstance(MatchFlipActivity.this)
                .registerReceiver(MatchFlipActivity.this.eventReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        if (call != null) {
            call.inForeground = false;
        }
        // Unregistering before super.onPause keeps broadcasts from reaching the activity once it
        // is paused.
        LocalBroadcastManager.getInstance(MatchFlipActivity.this).unregisterReceiver(MatchFlipActivity.this.eventReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView below, as Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on, and lets the activity show over the lock screen and wake the
        // device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        AppUtils.setTransparentStatusBar(this);

        // Built here because registerReceivers in onResume uses it, and onResume always follows
        // onCreate.
        intentFilter = new IntentFilter();
        intentFilter.addAction("bdy.s.up");
        intentFilter.addAction("aha.friend.oflncel");
        intentFilter.addAction("aha.ptschngd");
        intentFilter.addAction("aha.rmex");

        setContentView(R.layout.activity_match_flip_10s);

        // Runs after the layout exists and before the adapter is installed, so subclass engine
        // objects are ready before any page is selected.
        initEngine();

        viewPager = (VerticalViewPager) findViewById(R.id.vp);
        ((VerticalViewPagerOneWay) viewPager).enableOneWay();

        pagerAdapter = new CameraPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        if (permissionHelper == null) permissionHelper = new PermissionHelper(this);
        PermissionRationaleCallback callback = new PermissionRationaleCallback(this);
        // Asks for the camera with request code 106. The answer returns through
        // onRequestPermissionsResult, which lets the helper consume it first.
        permissionHelper.requestPermission(Manifest.permission.CAMERA, 106, callback);

    }

    protected abstract void initEngine();

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper == null || !permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected final void onDestroy() {
        // Subclass cleanup runs after the platform's own onDestroy.
        super.onDestroy();
        releaseEngine();
    }

    protected abstract void releaseEngine();

    @Override
    public final void onCallHangUp() {
        // Does nothing until createCall has run.
        if (call != null) call.onCallHangUp();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the subclass does not claim reach the default handling.
        if (!onActivityResultHandled(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract boolean onActivityResultHandled(int requestCode, int resultCode, Intent data);

    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Exposes the user-leave hint to subclasses through onUserLeave.
        onUserLeave();
    }

    protected abstract void onUserLeave();

    public final void autoNextByReason(int reason) {
        // Reasons 0 and 1 return without doing anything. Reasons 2 to 6 each pick their own log
        // text, and any other value gets a generic one. For example, reason 4 posts a
        // MatchFlipRunnable carrying the peer-ice-disconnected text to the UI thread.
        if (reason == 0
                || reason == 1) {
            return;
        }
        String log;
        if (reason == 2) {
            log = "auto next by channel error...null";
        } else if (reason == 3) {
            log = "auto next by peer connection error...null";
        } else if (reason == 4) {
            log = "auto next by peer ice disconnected...null";
        } else if (reason == 5) {
            log = "report";
        } else if (reason == 6) {
            log = "user play continue";
        } else {
            log = "auto next with not expected";
        }
        runOnUiThread(new MatchFlipRunnable(this, reason, null, log, 1));
    }

    protected abstract void onPageReady(int pageIndex, int[] colors);

    protected abstract void onBroadcast(String action, Intent intent);

    ///////////////// CAMERA PAGER ADAPTER /////////////////

    static void setupPager(MatchFlipActivity activity) {
        // Installs the no-op flip listener and the page listener, then posts DispatchRunnable code
        // 0 to the pager's queue, so it runs after the current UI work.
        activity.viewPager.setOnFlipRequestListener(NoopCallbacks.defaultInstance);
        activity.viewPager.addOnPageChangeListener(activity.pageListener);
        activity.viewPager.post(new DispatchRunnable(activity, 0));
    }

    public static void selectFirstPage(MatchFlipActivity activity) {
        // Calls the listener directly, so page 0 goes through onPageReady just like a page reached
        // by paging.
        activity.pageListener.onPageSelected(0);
    }

    public final boolean isCurrentCall(BaseChatFragment call) {
        // False once DeactivateRunnable has run, and false for any fragment other than the current
        // call, including an earlier call replaced by initFromIntent.
        return active && call == this.call;
    }

    /**
     * Caches each page view by position in pageViews and its color array in pageColors. Destroyed
     * pages move to recycledViews and are reused before a new layout is inflated.
     */
    public static final class CameraPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private final LayoutInflater inflater;
        private final AppCompatActivity activity;
        private final SparseArray<ViewGroup> pageViews;
        private final LinkedList<ViewGroup> recycledViews;
        private final SparseArray<int[]> pageColors;

        public CameraPagerAdapter(AppCompatActivity act) {
            this.inflater = LayoutInflater.from(act);
            this.activity = act;
            this.pageViews = new SparseArray<>();
            this.recycledViews = new LinkedList<>();
            this.pageColors = new SparseArray<>();

            // Runs a DeferredTask with code 1 on its own thread, so that work happens off the UI
            // thread while the adapter is being set up.
            new Thread(new DeferredTask(this, 1))
                    .start();
        }

        public static void notifyPagesChanged(CameraPagerAdapter adp) {
            // Posts to the UI thread, so callers on any thread can trigger it.
            adp.activity.runOnUiThread(new DispatchRunnable(adp, 1));
        }

        public final int[] getPageColors(int position) {
            // Null for a position that is not currently instantiated, because destroyItem removes
            // its entry.
            return pageColors.get(position);
        }

        public final ViewGroup getPageView(int position) {
            return pageViews.get(position);
        }

        @Override
        public final int getCount() {
            // A fixed count; the pager starts at position 0, so positions 0 to 1998 are available.
            return 1999;
        }

        @Override
        public final boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object item) {
            // The view goes back to the pool and its colors are dropped, so a revisited position
            // gets a fresh array from instantiateItem.
            container.removeView((View) item);
            ViewGroup view = pageViews.get(position);
            if (view != null) {
                pageViews.remove(position);
                recycledViews.add(view);
            }
            pageColors.remove(position);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            ViewGroup result = pageViews.get(position);
            // A cached page is added back as it is; only a new or recycled view gets a new color
            // array and background.
            if (result == null) {
                if (recycledViews.size() > 0) {
                    result = recycledViews.removeFirst();
                } else {
                    result = (ViewGroup) inflater.inflate(R.layout.list_camera_match_10s, container, false);
                }
                // Element 0 becomes the page background and is the value onPageReady later
                // receives as colors[0].
                int[] list = new int[]{0, 0xFF9EC660, 0xFFAEDA69, 0xFFFFFFFF};
                result.setBackgroundColor(list[0]);
                pageColors.put(position, list);
                pageViews.put(position, result);
            }
            container.addView(result);
            return result;
        }


    }

}

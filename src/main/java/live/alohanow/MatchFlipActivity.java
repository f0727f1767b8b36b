/*
 * Runs a full-screen video-match screen in which each match is one page of a vertical pager, and
 * flipping to the next page moves to the next match. onCreate waits for RECORD_AUDIO before
 * initViews builds the pager. The first page selection then inflates the remote and local video
 * layouts and calls initFromIntent to create the session panel and call controller. Only one
 * instance of each video layout exists, and it is moved onto whichever page is selected. Local
 * broadcasts carry match updates, errors, point changes, remote exits and gifts; they are received
 * only between onResume and onPause. A PhaseTimer decides whether back presses and flips are
 * allowed, and sendMatchRequest ends the current session through EndCallRequest.
 */
package live.alohanow;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

import live.alohanow.customview.RelaxAnimView;

import offscroll.VerticalViewPager;

import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.buddy.Buddy;
import app.buddy.BuddyProfile;
import app.buddy.Gift;
import app.buddy.GiftItem;
import app.core.BitmapCache;
import callback.MatchViewCallback;
import app.common.AppUtils;
import app.common.RemoteConfig;
import helper.ResourceHolder;
import app.recycler.ui.UpdateListener;
import requests.EndCallRequest;
import ui.ActivityCallback;
import ui.AnimationHelper;
import ui.AppSettingsClickListener;
import ui.ChatCache;
import ui.GiftCache;
import ui.PhaseTimer;
import ui.ViewUpdater;
import app.filters.JSONResourceReader;
import app.ui.CircularBitmapDrawable;
import app.ui.DialogBuilder;

public class MatchFlipActivity extends AppCompatActivity implements MatchViewCallback {
    /**
     * Stays null until appendToChatList first needs it, and that happens only after matchSession
     * exists.
     */
    private RecyclerView chatRecycler = null;

    private Button pointsButton;

    /**
     * Created once on the first page selection, then moved between pages by attachVideoViews; it
     * is never inflated again.
     */
    private View remoteVideoLayout;
    private View localVideoLayout;
    /**
     * Replaced, together with matchSession, every time initFromIntent runs.
     */
    private VideoChatViewHelper callController;

    private ResourceHolder resourceHolder;
    private EglBase eglBase;

    private MatchFlipPanel matchSession;
    private JSONResourceReader packageLoader;

    private PhaseTimer flipTimer;
    VerticalViewPager verticalPager;
    private VideoPagerAdapter pagerAdapter;

    private FrameLayout commentsContainer;

    public static final int DEFAULT_VALUE = 0;
    /**
     * Registered in onResume and unregistered in onPause with actionFilter. Each branch handles
     * one of the five actions that the constructor adds to the filter.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("bdy.s.up".equals(action)) {
                if (MatchFlipActivity.this.matchSession == null) {
                    return;
                }
                // Phase three starts whenever a session exists, even if the broadcast turns out to
                // be for a different session id.
                MatchFlipActivity.this.flipTimer.startPhaseThree();
                if (!intent.getStringExtra("chrl.dt").equals(MatchFlipActivity.this.matchSession.getSessionId())) {
                    return;
                }

                String s = intent.getStringExtra("chrl.dt2");
                Buddy buddy = GiftCache.getBuddyByHiNo(MatchFlipActivity.this,s);
                MatchFlipActivity.this.matchSession.setCurrentUser(buddy);
                int[] hobby = null;

                if(intent.hasExtra("chrl.dt4")){
                    hobby = intent.getIntArrayExtra("chrl.dt4");
                }

                // Defaults to -1 when the extra is missing; bindMatchInfo then leaves the count
                // view as it was, because it only writes counts of zero or more.
                long zanCount = intent.getLongExtra("chrl.dt5",-1);
                boolean hasZaned =  intent.getBooleanExtra("chrl.dt6",false);

                if(MatchFlipActivity.this.matchSession != null) {
                    MatchFlipActivity.this.matchSession.setZanState(zanCount, hasZaned);
                }

                MatchFlipActivity.this.bindMatchInfo(buddy, hobby, zanCount);
            } else if(action.equals("aha.friend.oflncel")) {
                if (MatchFlipActivity.this.matchSession == null) {
                    return;
                }
                if (!intent.getStringExtra("chrl.dt").equals(MatchFlipActivity.this.matchSession.getSessionId())) {
                    return;
                }
                // Only 0 and 1 show a toast; any other value is ignored.
                int errno = intent.getIntExtra("chrl.dt2", 0);
                if (errno == 0) {
                    app.filters.AppUtils.showLongToastResId(MatchFlipActivity.this, R.string.error_pick_by_others);
                } else if (errno == 1) {
                    app.filters.AppUtils.showLongToastResId(MatchFlipActivity.this, R.string.error_hang_by_remote);
                }
            } else if(action.equals("aha.ptschngd")){
                ViewUpdater.showCount(MatchFlipActivity.this.pointsButton);
            } else if(action.equals("aha.rmex")) {
                if (MatchFlipActivity.this.matchSession == null) {
                    return;
                }

                // A matching session id ends in handleRemoteEvent(0, null), which jumps straight
                // to the next page because code 0 is neither 2 nor 6.
                String id = intent.getStringExtra("chrl.dt");
                if (MatchFlipActivity.this.matchSession.getSessionId() != null &&
                        MatchFlipActivity.this.matchSession.getSessionId().equals(id)) {
                    MatchFlipActivity.this.handleRemoteEvent(0, null);
                }
            } else if("aha.gift.receive".equals(action)){
                try{
                    // isRecord is true, so showGift builds an ActivityCallback for the animation.
                    // A malformed JSON extra is caught and printed.
                    Gift gift = Gift.fromJson(MatchFlipActivity.this,
                            new JSONObject(intent.getStringExtra("chrl.dt")));

                    MatchFlipActivity.this.showGift(gift.photo,true);
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Both video layouts follow the selected page. Flipping away from a live match ends the call,
     * and the logo animation moves from the previous page to the new one.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int i) {
            if (MatchFlipActivity.this.pagerAdapter != null) {
                VideoPagerAdapter adapter = MatchFlipActivity.this.pagerAdapter;
                adapter.getClass();
                ExecutorService s = ChatCache.executor;

                final int[] colors = MatchFlipActivity.this.pagerAdapter.getColorScheme(i);
                // Page 0, or any page while no user is matched yet, keeps the video views. The
                // views are set up, or moved onto this page, and tinted with the page's background
                // colour.
                if(i <= 0 || MatchFlipActivity.this.matchSession == null || MatchFlipActivity.this.matchSession.currentUser == null) {
                    ViewGroup decorView = (ViewGroup) MatchFlipActivity.this.pagerAdapter.getPageView(i);
                    if (decorView == null) {
                        return;
                    }

                    // The remote layout goes in at child index 0 so that it is drawn beneath the
                    // page content.
                    if (MatchFlipActivity.this.remoteVideoLayout == null) {
                        MatchFlipActivity.this.remoteVideoLayout = MatchFlipActivity.this.getLayoutInflater().inflate(R.layout.include_remote_video_layout, null, false);
                        decorView.addView(MatchFlipActivity.this.remoteVideoLayout, 0);
                    }
                    // The local layout is appended as the last child and asked to be a media
                    // overlay, so its surface sits above the remote video.
                    if (MatchFlipActivity.this.localVideoLayout == null) {
                        MatchFlipActivity.this.localVideoLayout = MatchFlipActivity.this.getLayoutInflater().inflate(R.layout.include_local_video_layout, null, false);
                        decorView.addView(MatchFlipActivity.this.localVideoLayout, decorView.getChildCount());
                        ((AHASurfaceViewRenderer) MatchFlipActivity.this.localVideoLayout.findViewById(R.id.local_video_view)).setZOrderMediaOverlay(true);

                        // initFromIntent runs only here, the first time the local layout is
                        // inflated. initViews posts this first call for page 0, so initFromIntent
                        // skips its own attach step and the controller is bound to this page
                        // instead.
                        MatchFlipActivity.this.initFromIntent(MatchFlipActivity.this.getIntent());
                        MatchFlipActivity.this.callController.bindViews(decorView);
                    }

                    MatchFlipActivity.this.attachVideoViews(decorView, colors[0]);

                    if (MatchFlipActivity.this.callController != null) {
                        MatchFlipActivity.this.callController.getClass();
                    }

                    ((AHASurfaceViewRenderer) MatchFlipActivity.this.localVideoLayout.findViewById(R.id.local_video_view)).setBlackScreenColor(colors[0]);
                    ((AHASurfaceViewRenderer) MatchFlipActivity.this.remoteVideoLayout.findViewById(R.id.remote_video_view)).setBlackScreenColor(colors[0]);
                } else {
                    // A selected page above 0 with a matched user means the user flipped on. The
                    // running call is ended, received gifts are cleared and hidden, and the panel
                    // goes back to its unmatched state.
                    if (MatchFlipActivity.this.callController.callSession != null) {
                        MatchFlipActivity.this.callController.endCall(false);

                        if(MatchFlipActivity.this.chatRecycler != null) {
                            ((MatchFlipPanel.GiftAdapter) MatchFlipActivity.this.chatRecycler.getAdapter()).clearGifts();
                            MatchFlipActivity.this.chatRecycler.setVisibility(View.INVISIBLE);
                        }

                        MatchFlipActivity.this.matchSession.resetUi();
                        MatchFlipActivity.this.matchSession.hideReportButton();
                    }
                }

                // For page 0, getPageView(-1) finds nothing and returns null, so there is no
                // previous page to clean up.
                View v = MatchFlipActivity.this.pagerAdapter.getPageView(i-1);

                ViewGroup decorView = MatchFlipActivity.this.pagerAdapter.getPageView(i);

                if(v != null){
                    AnimationHelper.hideLogo(MatchFlipActivity.this,v);

                    Chronometer chronometer = v.findViewById(R.id.audio_timer);
                    chronometer.stop();
                    chronometer.setVisibility(View.GONE);
                }

                // colors is null for a position whose palette destroyItem has dropped, and then
                // the logo is not shown.
                if(decorView != null && colors != null) {
                    AnimationHelper.showLogo(MatchFlipActivity.this, decorView, colors[1], colors[2]);
                }
            }
        }

        @Override
        public final void onPageScrollStateChanged(int i) {
        }

        @Override
        public final void onPageScrolled(int i, float f, int i2) {
        }
    };
    /**
     * Time of the last back press that showed the "press again" toast; 0 means no pending first
     * press.
     */
    private long lastBackPressMillis = 0;

    /**
     * When true, leaving the app (onUserLeaveHint) hangs up and finishes. onActivityResult sets it
     * back to true when request 736 returns.
     */
    public boolean hangUpOnLeave = true;

    private final IntentFilter actionFilter;
    /**
     * Keeps one view per live pager position and reuses views that were destroyed. Each newly
     * built page gets a palette: index 0 is the background, 1 and 2 go to the logo, and 3 is the
     * text colour.
     */
    public static final class VideoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private final LayoutInflater inflater;

        private final SparseArray<int[]> colorCache;
        private final SparseArray<ViewGroup> pageViews;
        private final LinkedList<ViewGroup> recycledViews;

        final AppCompatActivity activity;

        /**
         * Besides setting up its caches, the constructor starts a new Thread running
         * UiRefreshRunnable on this adapter.
         */
        public VideoPagerAdapter(AppCompatActivity context) {
            inflater = LayoutInflater.from(context);
            this.activity = context;
            pageViews = new SparseArray<ViewGroup>();
            recycledViews = new LinkedList<ViewGroup>();
            colorCache = new SparseArray<int[]>();

            (new Thread(new UiRefreshRunnable(this))).start();
        }

        /**
         * The destroyed view moves from pageViews into the reuse pool. Its palette is dropped, so
         * a rebuilt position gets a fresh one.
         */
        @Override
        public final void destroyItem(ViewGroup container, int i, Object obj) {
            container.removeView((View) obj);

            ViewGroup recycledView = pageViews.get(i);
            if (recycledView != null) {
                pageViews.remove(i);
                recycledViews.add(recycledView);
            }

            colorCache.remove(i);
        }

        @Override
        public final int getCount() {
            // The page count is fixed. Each flip advances one position, so 1998 is the last
            // reachable index.
            return 1999;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int i) {
            // A position that still has a view keeps it and its colours; only a missing position
            // takes a pooled view or inflates a new one.
            ViewGroup decorView = pageViews.get(i);
            if (decorView == null) {
                // A pooled view may still show the last match. The icon, name, hobby and count are
                // reset here to the "looking for new buddy" state that bindMatchInfo later
                // overwrites.
                if (recycledViews.size() > 0) {
                    decorView = recycledViews.removeFirst();

                    decorView.findViewById(R.id.iv_big_icon).setVisibility(View.INVISIBLE);

                    TextView t = decorView.findViewById(R.id.tv_big_name);
                    t.setText(R.string.looking_for_new_buddy);
                    t.setCompoundDrawablesRelative(null,null,null,null);
                    t.setVisibility(View.VISIBLE);

                    decorView.findViewById(R.id.tv_big_hobby).setVisibility(View.GONE);
                    decorView.findViewById(R.id.tv_big_zan).setVisibility(View.GONE);
                } else {
                    decorView = (ViewGroup) inflater.inflate(R.layout.list_camera_match_aloha, container, false);
                }

                AnimationHelper.hideLogo(activity, decorView);

                int[] colors = AnimationHelper.nextPalette();

                decorView.setBackgroundColor(colors[0]);

                ((TextView)decorView.findViewById(R.id.tv_big_name)).setTextColor(colors[3]);
                ((TextView)decorView.findViewById(R.id.tv_big_hobby)).setTextColor(colors[3]);
                ((TextView)decorView.findViewById(R.id.tv_big_zan)).setTextColor(colors[3]);

                this.colorCache.put(i, colors);
                this.pageViews.put(i, decorView);
            }

            container.addView(decorView);
            return decorView;
        }

        @Override
        public final boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself, so identity is the right test.
            return view == obj;
        }

        public final int[] getColorScheme(int i) {
            return this.colorCache.get(i);
        }

        public final ViewGroup getPageView(int i) {
            return this.pageViews.get(i);
        }
    }

    /**
     * Does nothing until a session exists. The gift list view is created on the first call and
     * reused afterwards.
     */
    public static void appendToChatList(MatchFlipActivity activity, GiftItem item){
        if(activity.matchSession != null) {
            if(activity.chatRecycler == null){
                activity.chatRecycler = activity.matchSession.createGiftView();
            }

            ((MatchFlipPanel.GiftAdapter) activity.chatRecycler.getAdapter()).addGift(item);
        }
    }
    /**
     * Returns true when it has shown a toast or a dialog in place of the flip, and false when
     * nothing blocks the flip.
     */
    public static boolean checkCanFlip(MatchFlipActivity activity) {
        long remainTime = activity.flipTimer.getRemaining();
        int phase = activity.getTimer().getPhase();

        if (remainTime <= 0) {
            if (phase == 1){
                // Rounds the time left up to whole seconds: a remaining of -2500 ms gives
                // 2500/1000 = 2, plus 1, so the toast says 3. Exactly -2000 ms gives 3 as well.
                int counter = (int)(-remainTime/1000)+1;
                app.filters.AppUtils.showLongToastSafe(activity,activity.getString(R.string.flip_in_secs,String.valueOf(counter)));
            }
            else{
                app.filters.AppUtils.showShortToastResId(activity, R.string.please_wait);
            }

            return true;
        } else {
            // In phase one with the chat visible, the flip is not done directly. A dialog asks
            // first, and NextPageClickListener moves on if the user confirms.
            if (phase == 1 && activity.matchSession.isChatVisible()) {
                DialogBuilder builder = new DialogBuilder(activity,0);
                builder.setIcon(R.drawable.img_gender_filter_big);
                builder.setup();

                AlertDialog.Builder itemList = builder.setTitle(R.string.title_select_action);
                itemList.setCancelable(true);
                itemList.setMessage(R.string.looking_for_new_buddy_ask);

                AlertDialog dialog = itemList.show();
                builder.setPositiveButton(R.string.ok, new NextPageClickListener(activity,dialog));
                builder.setNegativeButton(R.string.cancel, new DismissClickListener(dialog));

                return true;
            }

            return false;
        }
    }
    /**
     * Runs the same steps for a first load and for a retry through ImageLoadCallback. It gives up
     * in phase one, with no current user, or when the url no longer belongs to the current user.
     * That last check drops late results from an earlier match.
     */
    final void loadAvatar(final String userHockey, ImageView avatar, final ViewGroup decorView){
        if(this.getTimer().getPhase() == 1) {
            return;
        }
        if(this.matchSession.currentUser == null) {return;}
        if(!userHockey.equals(this.matchSession.currentUser.imageUrl)){
            return;
        }

        // The bitmap is looked up in memory first, then in a file under RemoteConfig.cacheDir
        // named by the url, and only then fetched. Each hit shows it as a circle and stops and
        // hides the logo animation.
        Bitmap bitmap = ChatCache.loadBitmap(userHockey);
        if (bitmap != null) {
            avatar.setImageDrawable(new CircularBitmapDrawable(bitmap));
            avatar.setVisibility(View.VISIBLE);
            RelaxAnimView rlv = decorView.findViewById(R.id.logo_anim_view);
            rlv.setAnimState(null);
            rlv.setVisibility(View.INVISIBLE);
        } else {
            File file = new File(RemoteConfig.cacheDir,userHockey);
            if(file.exists()){

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try {
                    BufferedInputStream bs = new BufferedInputStream(new FileInputStream(file));
                    // A file that does not decode leaves b null and the avatar unchanged. Read
                    // errors fall into the empty catch below.
                    Bitmap b = BitmapFactory.decodeStream(bs);
                    try{
                        bs.close();
                    } catch(Exception ex){}
                    if(b != null){
                        BitmapCache.put(userHockey,b);
                        avatar.setImageDrawable(new CircularBitmapDrawable(b));
                        avatar.setVisibility(View.VISIBLE);
                        RelaxAnimView rlv = decorView.findViewById(R.id.logo_anim_view);
                        rlv.setAnimState(null);
                        rlv.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e){

                } finally {
                    try {
                        buffer.close();
                    } catch (Exception e2){

                    }
                }
            } else {
                // On success, ImageLoadCallback brings the result back into this method on the UI
                // thread, where the guards above are checked again.
                Buddy.loadAvatar(this, GiftCache.getInstance(), avatar, userHockey, 2, new ImageLoadCallback(this,userHockey,avatar,decorView), true);
            }
        }
    }
    /**
     * Called only once RECORD_AUDIO is granted, from onCreate, from the permission result or from
     * the return of request 997.
     */
    private void initViews() {
        this.resourceHolder = new ResourceHolder();

        // This EGL context is handed to every VideoChatViewHelper that initFromIntent creates, and
        // onDestroy releases it.
        eglBase = EglBase.create();

        this.flipTimer = new PhaseTimer();

        this.verticalPager = (VerticalViewPager) this.findViewById(R.id.vp);

        this.pagerAdapter = new VideoPagerAdapter(this);

        this.verticalPager.setAdapter(this.pagerAdapter);

        commentsContainer = (FrameLayout)findViewById(R.id.comments_container);

        this.pointsButton = findViewById(R.id.bt_points);

        ViewUpdater.showCount(pointsButton);

        this.verticalPager.setOnFlipRequestListener(new ActivityUpdateListener(this));
        this.verticalPager.addOnPageChangeListener(this.pageChangeListener);
        // The pager does not report its starting page, so page 0 is selected by hand in a posted
        // call. By then the page view can exist; without it, getPageView(0) would be null and the
        // listener would return at once.
        this.verticalPager.post(new Runnable() {
            @Override
            public final void run() {
                MatchFlipActivity.this.pageChangeListener.onPageSelected(0);
            }
        });
    }

    /**
     * Always fills the page currently shown.
     */
    private void bindMatchInfo(Buddy buddy, int[] hobby, long zanCount) {
        ViewGroup decorView = this.pagerAdapter.getPageView(this.verticalPager.getCurrentItem());

        ImageView icon = decorView.findViewById(R.id.iv_big_icon);

        TextView nameView = decorView.findViewById(R.id.tv_big_name);
        TextView zanCountView = decorView.findViewById(R.id.tv_big_zan);

        // In phase one only the session panel learns about the user, and report mode hides this
        // page's icon, name, hobby and count.
        if(this.getTimer().getPhase() == 1) {
            if (buddy != null) {
                this.matchSession.onUserUpdated(buddy);
            }

            if(this.matchSession.reportMode) {
                icon.setImageDrawable(null);
                icon.setVisibility(View.INVISIBLE);
                nameView.setVisibility(View.GONE);
                ((TextView)decorView.findViewById(R.id.tv_big_hobby)).setVisibility(View.GONE);
                zanCountView.setVisibility(View.GONE);
            }

            return;
        }

        // Without an image url the default avatar is shown instead, unless report mode is on.
        if (buddy != null) {
            nameView.setText(buddy.getDisplayLabel(this));
            String userImage = buddy.imageUrl;

            if(userImage != null && userImage.length() > 0) {
                loadAvatar(userImage, icon,decorView);
            } else if(this.matchSession != null && !this.matchSession.reportMode) {
                icon.setImageResource(R.drawable.avatar_unknown_default);
                icon.setVisibility(View.VISIBLE);
                RelaxAnimView rlv = decorView.findViewById(R.id.logo_anim_view);
                rlv.setAnimState(null);

                rlv.setVisibility(View.INVISIBLE);
            }

            String status = buddy.getStatusText();
            AppUtils.loadFlagIcon(this, nameView, status, true, false);
            AppUtils.setDiamondIcon(this,buddy.hasPrivilege(),buddy.getPrivilegeLevel(),nameView, false);
        } else {
            AppUtils.setDiamondIcon(this,false,0,nameView, false);
        }

        nameView.setVisibility(View.VISIBLE);

        // Each hobby value is an index into the label ids from BuddyProfile.getHobbyLabels and
        // must be in range. For example, {2, 0} prints label 2, a newline, label 0, a newline.
        if (hobby != null && hobby.length > 0) {
            TextView hobbyView = decorView.findViewById(R.id.tv_big_hobby);

            StringBuilder builder = new StringBuilder();

            int[] hobbyIds = BuddyProfile.getHobbyLabels();
            String[] hobbyLabels = new String[hobbyIds.length];
            for(int i = 0;i< hobbyIds.length;i++){
                hobbyLabels[i] = this.getString(hobbyIds[i]);
            }
            for (int htype : hobby) {
                builder.append(hobbyLabels[htype]);
                builder.append("\n");
            }

            hobbyView.setText(builder.toString());
            hobbyView.setVisibility(View.VISIBLE);
        }

        // A negative count, such as the -1 passed by showBottomControls, leaves the count view
        // unchanged.
        if(zanCount >= 0){
            zanCountView.setText(String.valueOf(zanCount));
            zanCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both layouts must already have a parent, which onPageSelected ensures. Remote goes to the
     * bottom of the page's children and local to the top, so their stacking is the same on every
     * page.
     */
    private void attachVideoViews(ViewGroup decorView,int color) {
        if (this.remoteVideoLayout.getParent() != decorView) {
            ((ViewGroup) this.remoteVideoLayout.getParent()).removeView(this.remoteVideoLayout);
            decorView.addView(this.remoteVideoLayout, 0);
        }

        if (this.localVideoLayout.getParent() != decorView) {
            ((ViewGroup) this.localVideoLayout.getParent()).removeView(this.localVideoLayout);
            decorView.addView(this.localVideoLayout, decorView.getChildCount());
        }

        this.remoteVideoLayout.findViewById(R.id.remote_video_view).setBackgroundColor(color);
        this.localVideoLayout.findViewById(R.id.local_video_view).setBackgroundColor(color);
    }

    /**
     * Clearing lastBackPressMillis stops a back press made before the phase change from counting
     * as the first of a double press.
     */
    @Override
    public final void resetTimer(){
        this.flipTimer.startPhaseTwo();
        this.lastBackPressMillis = 0;
    }

    @Override
    public final String getSessionId() {
        return this.matchSession != null ? this.matchSession.getSessionId() : null;
    }

    /**
     * Shows the in-call controls and starts phase one. bindMatchInfo gets null hobbies and -1 so
     * that those views keep what they already show.
     */
    @Override
    public final void showBottomControls() {
        View bottomLayout = findViewById(R.id.layout_bottom);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));

        this.flipTimer.startPhaseOne();
        this.bindMatchInfo(this.matchSession.currentUser, null, -1);

        findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_chat).setVisibility(View.VISIBLE);

        // The call timer counts from now on the current page, and onPageSelected stops it again
        // when the user flips away.
        if(!this.matchSession.reportMode) {
            ViewGroup decorView = this.pagerAdapter.getPageView(this.verticalPager.getCurrentItem());

            Chronometer chronometer = decorView.findViewById(R.id.audio_timer);
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.setVisibility(View.VISIBLE);
            chronometer.start();

            AnimationHelper.hideLogo(this, decorView);
        }

        View reportView = findViewById(R.id.bt_report);

        if(this.matchSession.reportMode) {
            // In report mode the report view is not made visible here; AvatarMarginRunnable is
            // posted to it instead.
            reportView.post(new AvatarMarginRunnable(reportView, this));
        } else {
            reportView.setVisibility(View.VISIBLE);
        }

        if(this.chatRecycler!=null){
            this.chatRecycler.setVisibility(View.VISIBLE);
        }

        this.lastBackPressMillis = 0;
    }

    /** The reply to the end-call request that asks for the next match. */
    abstract class MatchFlipTask implements UpdateListener {
        final MatchFlipActivity matchActivity = MatchFlipActivity.this;
    }

    /**
     * Does nothing without a session id. The EndCallRequest reply is handled by the MatchFlipTask
     * below.
     */
    public final void sendMatchRequest(final boolean wantResult) {
        String sessionId = this.matchSession.getSessionId();

        if(sessionId == null || sessionId.length() == 0) {
            return;
        }

        // Sends the active time in seconds, rounded down plus one: 4500 ms gives 4 + 1 = 5. It
        // sends 0 if lastActiveTime was never set.
        long timeStamp = 0;
        if (this.matchSession.lastActiveTime > 0) {
            timeStamp = System.currentTimeMillis();
            timeStamp = (timeStamp - this.matchSession.lastActiveTime)/1000 + 1;
            // Cleared so that the same active period is not reported by a later request.
            this.matchSession.lastActiveTime = 0;
        }

        EndCallRequest.endCall(this, sessionId, (int) timeStamp, wantResult, new MatchFlipTask() {
            @Override
            public final void onUpdate(int code,Object data) {
                try {
                    if(code == 0) {
                        // Only a caller that asked for a result reads the reply. Key "d" is
                        // required and "u" is optional; a profile found there is written back
                        // through BuddyDataHelper before PointsCheckRunnable is posted to the UI
                        // thread.
                        if(wantResult) {
                            JSONObject json = (JSONObject)data;
                            String docId = json.getString("d");
                            BuddyProfile profile = null;
                            if (json.has("u")) {
                                profile = BuddyProfile.fromJson(json.getJSONObject("u"));
                                BuddyDataHelper.refreshBuddy(MatchFlipActivity.this.getContentResolver(), profile.getBuddy());
                            }

                            MatchFlipActivity.this.runOnUiThread(new PointsCheckRunnable(this, docId, profile, false));
                        }
                    } else {
                        // Non-zero codes go to the shared error handler with the reply JSON. Any
                        // exception above, such as a missing "d", is only printed.
                        AppUtils.handleErrorCode(MatchFlipActivity.this, code,(JSONObject) data);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a new match state from the intent. The timer is reset, and a new panel and controller
     * replace the old ones, so fields of the previous session are not kept.
     */
    public final void initFromIntent(Intent intent) {
        this.flipTimer.reset();

        matchSession = new MatchFlipPanel(this);
        callController = new VideoChatViewHelper(this, intent, matchSession,eglBase);

        if (intent.hasExtra("chrl.dt")) {
            Buddy buddy = GiftCache.getBuddyByHiNo(this,intent.getStringExtra("chrl.dt"));

            this.matchSession.setCurrentUser(buddy);

            int[] hobby = null;
            if(intent.hasExtra("chrl.dt4")) {
                hobby = intent.getIntArrayExtra("chrl.dt4");
            }
            // Defaults to 0 here, not -1 as in the broadcast path, so a missing extra shows a
            // count of 0.
            long zanCount = intent.getLongExtra("chrl.dt5",0);
            boolean hasZaned = intent.getBooleanExtra("chrl.dt6",false);

            this.matchSession.setZanState(zanCount,hasZaned);

            this.bindMatchInfo(buddy,hobby,zanCount);
        }

        // Point button clicks are handled by the session panel created just above.
        this.pointsButton.setOnClickListener(this.matchSession);

        // When this runs on a page other than 0, the shared video views are moved to the current
        // page and the new controller is bound to it.
        if (this.verticalPager.getCurrentItem() != 0) {
            ViewGroup decorView = this.pagerAdapter.getPageView(this.verticalPager.getCurrentItem());
            this.attachVideoViews(decorView, this.pagerAdapter.getColorScheme(this.verticalPager.getCurrentItem())[0]);
            this.callController.bindViews(decorView);
        }
    }

    /**
     * The JSON resource reader is created and loaded on the first gift only. Only recorded gifts
     * get an ActivityCallback; otherwise the animation gets null.
     */
    public final void showGift(GiftItem item, boolean isRecord){
        if(this.packageLoader == null){
            this.packageLoader = new JSONResourceReader(this,this.getPackageName());
            this.packageLoader.loadJsonString();
        }

        ActivityCallback callback = null;
        if(isRecord) {
            callback = new ActivityCallback(this, item);
        }

        AppUtils.playAnimation(this, commentsContainer,packageLoader, item.getPhotoName(), callback);
    }

    public final void updateZanCount(long zc){
        try {
            // If the current page has no view yet, decorView is null; the resulting exception is
            // caught and printed, and the count is not updated.
            ViewGroup decorView = this.pagerAdapter.getPageView(this.verticalPager.getCurrentItem());
            TextView zanCountView = decorView.findViewById(R.id.tv_big_zan);
            zanCountView.setText(String.valueOf(zc));
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    protected final void onActivityResult(int request, int code, Intent data) {
        // If RECORD_AUDIO is still missing on return from request 997, it is asked for again; if
        // it is now granted, setup goes ahead.
        if(request == 997){
            if(this.hasRecordPermission()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 566);
            } else {
                this.initViews();
            }
        } else if(request == 736) {
            this.hangUpOnLeave = true;
            if (code == RESULT_OK) {
                int rc = data.getIntExtra("chrl.dt",0);
                // Only a positive count in extra "chrl.dt" is saved with its points, after which
                // the points button is refreshed.
                if(rc > 0) {
                    long pts = data.getLongExtra("chrl.dt2", 0);
                    RemoteConfig.saveRecord(this, rc, pts);

                    ViewUpdater.showCount(pointsButton);
                }
            }
        } else{
            super.onActivityResult(request, code, data);
        }
    }

    public final void onCallHangUp() {
        if(this.callController != null){
            this.callController.hangUp();
        }
    }

    /**
     * The window flags keep the screen on and let the activity show and wake over the lock screen.
     * The theme is applied before setContentView so that the layout uses it.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        app.filters.AppUtils.applyTheme(this);

        setContentView(R.layout.activity_match_flip_aloha);


        // Without RECORD_AUDIO no views are built; the permission result decides whether initViews
        // runs.
        if(hasRecordPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 566);
        } else {
            this.initViews();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if(eglBase != null) {
            eglBase.release();
        }

        if (this.resourceHolder != null) {
            this.resourceHolder.getClass();
        }
    }
    /**
     * These are exactly the actions that actionReceiver's branches test for.
     */
    public MatchFlipActivity(){
        this.actionFilter = new IntentFilter();
        this.actionFilter.addAction("bdy.s.up");
        this.actionFilter.addAction("aha.friend.oflncel");
        this.actionFilter.addAction("aha.ptschngd");
        this.actionFilter.addAction("aha.rmex");
        this.actionFilter.addAction("aha.gift.receive");
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys other than back go through unchanged.
        if (keyCode != KeyEvent.KEYCODE_BACK){
            return super.onKeyDown(keyCode, event);
        }
        if(this.matchSession == null){
            return super.onKeyDown(keyCode, event);
        }
        // An open input panel takes the back press first: it is closed and nothing else happens.
        if(this.matchSession.inputPanel != null && this.matchSession.inputPanel.isPanelShowing()){
            this.matchSession.inputPanel.togglePanel();

            return true;
        }

        Buddy buddy = this.matchSession.currentUser;
        // A user found in the local store ends the call and finishes at once. A user who is
        // missing or not stored goes through the timer rules below.
        if (buddy == null || !BuddyDataHelper.hasBuddy(this.getContentResolver(), buddy.buddyId)) {
            long remainTime = this.flipTimer.getRemaining();
            int phase = this.getTimer().getPhase();

            // With time left: phase zero or no user leaves at once. Otherwise two presses within
            // 6000 ms are needed. A press 4000 ms after the first leaves; one 7000 ms after only
            // restarts the wait.
            if (remainTime > 0) {
                if (phase == 0) {
                    this.onCallHangUp();
                    this.finish();
                } else if (buddy == null) {
                    this.lastBackPressMillis = 0;
                    this.onCallHangUp();
                    this.finish();
                } else {
                    long timeMs = System.currentTimeMillis();
                    if (timeMs - this.lastBackPressMillis < 6000) {
                        this.lastBackPressMillis = 0;
                        this.onCallHangUp();
                        this.finish();
                    } else {
                        this.lastBackPressMillis = timeMs;
                        app.filters.AppUtils.showShortToastResId(this, R.string.press_again_to_quit);
                    }
                }
            } else {
                // With no time left, a matched user only sees how many seconds to wait, using the
                // same rounding as checkCanFlip.
                int counter = (int) (-remainTime / 1000) + 1;
                if (buddy == null) {
                    this.onCallHangUp();
                    this.finish();
                } else if (phase == 1) {
                    // Stores the time in phase one, so a press within 6000 ms after time becomes
                    // available counts as the second press.
                    this.lastBackPressMillis = System.currentTimeMillis();
                    app.filters.AppUtils.showLongToastSafe(this, this.getString(R.string.wait_for_seconds, String.valueOf(counter)));
                } else {
                    app.filters.AppUtils.showLongToastSafe(this, this.getString(R.string.wait_for_seconds, String.valueOf(counter)));
                }
            }
        } else {
            this.onCallHangUp();
            this.finish();
        }

        // Back presses are always consumed, so the default finish happens only through the
        // branches above.
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected final void onPause() {
        if(this.callController != null) {
            this.callController.isActive = false;
        }
        // Broadcasts that arrive while paused are not handled here, because the receiver is
        // registered only while resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);

        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == 566) {
            // Treated as denied: an empty result, as when the request was cancelled, a first
            // result that is not GRANTED, or a first permission that is not RECORD_AUDIO.
            if((results == null || results.length <= 0
                    || results[0] != PackageManager.PERMISSION_GRANTED)
                    || (permissions == null || permissions.length <= 0
                    || !permissions[0].equals(Manifest.permission.RECORD_AUDIO))) {

                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);

                // When Android suggests a rationale, the dialog's OK asks again through
                // PermissionRetryListener. Otherwise the user is sent to app settings or the
                // screen is finished.
                if(showRationale) {
                    AlertDialog.Builder dlgBuilder = (new DialogBuilder(this,1,false)).setTitle(R.string.notice);
                    dlgBuilder.setMessage(R.string.permission_record_audio_explain);
                    dlgBuilder.setPositiveButton(R.string.ok,new PermissionRetryListener(this));
                    dlgBuilder.show();
                } else {
                    String message = this.getString(R.string.permission_record_audio_set_in_settings);
                    AlertDialog.Builder dlgBuilder = (new DialogBuilder(this,0,false)).setTitle(R.string.notice);
                    dlgBuilder.setMessage(message);
                    dlgBuilder.setPositiveButton(R.string.ok,new AppSettingsClickListener(this));
                    dlgBuilder.setNegativeButton(R.string.cancel,new FinishOnClickListener(this));
                    // This dialog cannot be cancelled, so the user must pick settings or finish.
                    dlgBuilder.setCancelable(false);
                    dlgBuilder.show();
                }
            } else {
                this.initViews();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if(this.callController != null) {
            this.callController.isActive = true;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, this.actionFilter);
    }

    /**
     * While RECORD_AUDIO is still not granted, leaving does nothing here.
     */
    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();

        if(hasRecordPermission()){
            return;
        }

        if(this.resourceHolder != null) {
            this.resourceHolder.getClass();
        }

        // When the flag is true, leaving the app hangs up and finishes.
        if(this.hangUpOnLeave) {
            this.onCallHangUp();
            this.finish();
        }
    }

    // true while RECORD_AUDIO has not been granted yet
    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final VideoChatViewHelper getCallController() {
        return this.callController;
    }

    /**
     * Runs on the UI thread. For code 2, the text is checked for the "/join/", "/leave/" and
     * "/message/" paths of this session id. Text without a join path ends the match unless it
     * carries a leave or message path, which are ignored. A join in phase zero also ends the
     * match. Every other case advances the pager.
     */
    public final void handleRemoteEvent(final int code, final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if(code == 2 && text != null){
                    if(text.indexOf("/join/" + MatchFlipActivity.this.getSessionId()) == -1) {
                        if(text.indexOf("/leave/" + MatchFlipActivity.this.getSessionId()) != -1) {
                            return;
                        }
                        if (text.indexOf("/message/" + MatchFlipActivity.this.getSessionId()) != -1) {
                            return;
                        }
                        app.filters.AppUtils.showShortToastResId(MatchFlipActivity.this, R.string.error_try_later);

                        MatchFlipActivity.this.onCallHangUp();
                        MatchFlipActivity.this.finish();
                        return;
                    } else if(MatchFlipActivity.this.getTimer().getPhase() == 0){
                        app.filters.AppUtils.showShortToastResId(MatchFlipActivity.this, R.string.error_try_later);

                        MatchFlipActivity.this.onCallHangUp();
                        MatchFlipActivity.this.finish();
                        return;
                    }
                }
                int index = MatchFlipActivity.this.verticalPager.getCurrentItem();
                // Code 6 advances through moveToItem. Every other code jumps to the next page without a
                // smooth scroll.
                if(code == 6){
                    MatchFlipActivity.this.verticalPager.moveToItem(index+1);
                } else {
                    MatchFlipActivity.this.verticalPager.setCurrentItem(index+1,false);
                }
            }
        });
    }
    public final PhaseTimer getTimer() {
        return this.flipTimer;
    }

    /**
     * Delegates to the current call controller, so it needs initFromIntent to have run first.
     */
    public final void onCallEvent(VideoChatViewHelper.SnapshotCallback callback) {
        this.callController.captureSnapshots(callback);
    }
}

/*
 * Runs the call controls and incoming battle events for a quiz battle screen. The constructor
 * registers the view as click listener for the call buttons, and onClick routes each tap by view
 * id to hang-up, report, camera switch, mic or speaker. handleEvent reads server events by name,
 * posts UI work to the activity's UI thread, and forwards questions, answers and battle start to
 * the host activity as a BattleHost. A report goes through a single ReportSubmitter per view,
 * which waits until a stage and two file paths are all set before it submits.
 */
package live.brainbattle;

import android.app.Activity;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.battle.AvatarLoader;
import app.battle.BuddyManager;
import app.battle.BuddySync;

import app.common.AppUtils;
import app.common.RemoteConfig;

import app.filters.DispatchTask;

import app.core.EventData;
import app.core.VideoEffect;

import api.ReportRequest;

import quiz.AnswerRecord;
import quiz.BattleInfo;
import quiz.Question;

import check.CustomMessageTask;

import com.renlevik.plugin.moxi.R;

import common.customview.LikeAnimView;

import app.battle.BaseBattleView;
import app.call2.BaseChatFragment;
import app.call2.BattleHost;
import app.call2.BattleSession;
import app.recycler.ui.UpdateListener;

import java.io.File;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.appspot.apprtc.AppRTCAudioManager;
import org.json.JSONObject;

public final class BattleCallView extends BattleSession {
    /**
     * Holds this view so that ReportSubmitter.processReport can cast it back and reach the owner's
     * activity.
     */
    private final ReportSubmitter.ReportCallback reportCallback = new ReportCallbackImpl(this);
    private final ImageView bt_sound_device;
    /**
     * Starts true, so populateBattleViews loads the local user's avatar only on its first call for
     * this view.
     */
    private boolean firstCalling = true;
    /**
     * Stays null until the first report tap. Once set it makes reportOpponent return early, and it
     * is what SetFirstFileRunnable and SetSecondFileRunnable hand their paths to.
     */
    ReportSubmitter reportSubmitter = null;

    public BattleCallView(Activity activity) {
        super(activity);
        ((ImageView)activity.findViewById(R.id.bt_mic)).setOnClickListener(this);
        bt_sound_device=activity.findViewById(R.id.bt_sound_device);

        activity.findViewById(R.id.bt_report).setOnClickListener(this);
        // With zero or one camera the switch button is hidden and gets no listener, so a camera
        // switch is only offered when there is another camera to switch to.
        if(Camera.getNumberOfCameras()<2){
            activity.findViewById(R.id.bt_camera).setVisibility(View.GONE);
        }else{
            activity.findViewById(R.id.bt_camera).setOnClickListener(this);
        }
        activity.findViewById(R.id.bt_exit).setOnClickListener(this);
        // Hidden from the start. setAudioDevice and resetBattleViews still change its icon.
        bt_sound_device.setVisibility(View.GONE);
    }

    /**
     * A null object does nothing. An empty effect list calls updateShader(true, null) once.
     * Otherwise updateShader is called once per parsed effect, in list order. The activity must be
     * a BattleHost, or the cast throws.
     */
    public static void addItems(Activity activity, JSONObject o) {
        if (o == null)
            return;
        List<VideoEffect> effects = VideoEffect.parseList(activity, o);
        BaseChatFragment chatFragment = ((BattleHost) activity).getChat();
        if (effects.size() == 0)
            chatFragment.updateShader(true, null);
        else {
            for (VideoEffect effect : effects)
                chatFragment.updateShader(true, effect);
        }
    }

    /**
     * Fills the left side with the opponent and the right side with the local user, only when the
     * activity is a MatchFlipActivityApp. Any exception is printed, so one missing view skips
     * every later step.
     */
    public static void populateBattleViews(BattleCallView view, BattleInfo battleInfo) {
        Activity activity = view.activity;
        if (activity instanceof MatchFlipActivityApp) {
            try {
                ImageView avatar = activity.findViewById(R.id.iv_avatar_battle_left);
                TextView nameTV = view.activity.findViewById(R.id.tv_name_battle_left);
                // 加载对方头像
                UpdateListener callback = (code, message) -> {
                    // The avatar is bound only when the load reports code 0, and then on the UI
                    // thread.
                    view.loadAvatarIfReady(battleInfo, avatar, code);
                };
                BattleInfo.loadAvatar(activity, avatar, battleInfo.img, battleInfo.gender, callback);
                nameTV.setText(battleInfo.getName());
                String country = battleInfo.getCountry();
                // The country label is filled only for a non-empty country. The level is shown
                // one-based, so level 0 reads "Lv 1", and a negative level leaves the text as it
                // was.
                if (country != null && country.length() > 0) {
                    TextView countryTV = view.activity.findViewById(R.id.tv_country_battle_left);
                    if (battleInfo.level >= 0)
                        countryTV.setText("Lv " + (battleInfo.level + 1));
                    AppUtils.loadFlagIcon(activity, countryTV, country, true, false);
                }
                if (view.firstCalling) {
                    view.firstCalling = false;
                    AvatarLoader avatarLoader = new AvatarLoader();
                    avatarLoader.loadAvatar(view.activity, view.activity.findViewById(R.id.iv_avatar_battle_right), true);
                }
                ((TextView) view.activity.findViewById(R.id.tv_name_battle_right)).setText(RemoteConfig.sessionId);
                ((BattleHost) view.activity).getChat().getEffectCount();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Allows one report per view, because the submitter is never cleared. The
     * BattleCallbackAdapter set as call listener is the owner type through which the file-path
     * runnables reach this submitter.
     */
    private void reportOpponent() {
        if (reportSubmitter != null)
            return;
        reportSubmitter = new ReportSubmitter(reportCallback);
        ((BattleHost) activity).setCallListener(new BattleCallView.BattleCallbackAdapter(this));

        String battleId = opponent.hiNo;
        String reportReason = opponent.img;
        // The report starts only when the opponent has an id and peerKey is non-empty. The key is
        // joined with a colon, so "123" and "abc" give "123:abc". If the check fails, the
        // submitter stays set and later report taps do nothing.
        if (null != battleId && !TextUtils.isEmpty(peerKey)) {
            if (null != reportSubmitter) {
                reportSubmitter.startReport(battleId + ":" + peerKey, reportReason);
            }
        }
    }

    @Override
    public final void updateBattle(BattleInfo battle) {
        // Updates are dropped while the view is inactive. Otherwise CustomMessageTask with code 10
        // runs on the UI thread.
        if (!active)
            return;
        activity.runOnUiThread(new CustomMessageTask(this, battle, 10));
    }

    @Override
    public final void setReportVisible(boolean b) {
        ImageView report = activity.findViewById(R.id.bt_report);
        // The report button shows only when it is asked for and the view is active, so a call made
        // while inactive always hides it.
        if (b && active) {
            report.setVisibility(View.VISIBLE);
        } else {
            report.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.bt_exit) {
                // Mode 0 casts the activity to MatchFlipActivity. Every other mode just hangs up
                // through BattleHost.
                if (mode == 0) {
                    Activity activity = this.activity;
                    MatchFlipActivity matchFlipActivity = (MatchFlipActivity) activity;

                    View viewById = activity.findViewById(R.id.battle_result_panel);
                    // Exits at once when there is no opponent, no result panel, or a result panel
                    // already showing. Otherwise it asks for confirmation only if the call has
                    // started.
                    if (opponent == null || viewById == null || viewById.getVisibility() == View.VISIBLE) {
                        matchFlipActivity.onCallHangUp();
                        this.activity.finish();
                    } else {
                        if (((BattleVideoChat) matchFlipActivity.call).callStarted) {
                            ReportDialogHelper.showQuitConfirm((MatchFlipActivity) this.activity);
                        } else {//未开始，直接退出
                            ((MatchFlipActivity) this.activity).onCallHangUp();
                            this.activity.finish();
                        }
                    }
                } else {
                    ((BattleHost) this.activity).onCallHangUp();
                }
            } else if (id == R.id.bt_report) {
                if (active)
                    reportOpponent();
            } else if (id == R.id.bt_camera) {
                // Camera switching depends on RemoteConfig.hasPendingFlags(). When that is false,
                // the vip_only message is shown instead.
                if(RemoteConfig.hasPendingFlags()){
                    ((BattleHost) this.activity).getChat().onCameraSwitch();
                }else{
                    app.filters.AppUtils.showShortToastResId(this.activity,R.string.vip_only);
                }
            }else if (id == R.id.bt_mic) {
                // onToggleMic returns the new mic state, and the icon is set to match it.
                boolean enable = ((BattleHost) this.activity).getChat().onToggleMic();
                ((ImageView) v).setImageResource(enable ? R.drawable.img_toggle_mic_on : R.drawable.img_toggle_mic_off);
            } else if(id==R.id.bt_sound_device){
                // The value from toggleSpeaker is cast to AudioDevice. Any other type throws, and
                // the catch below handles it.
                setAudioDevice((AppRTCAudioManager.AudioDevice) ((BattleHost) this.activity).getChat().toggleSpeaker());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the opponent's name, level, flag and diamond icon on the left side, only for
     * MatchFlipActivityApp. Then it hides the bottom layout if one exists and sets the mic and
     * sound icons back to their on and speaker states.
     */
    public final void resetBattleViews() {
        Activity activity = this.activity;
        if (activity instanceof MatchFlipActivityApp) {
            ((ImageView) activity.findViewById(R.id.iv_avatar_battle_left)).setImageDrawable(null);
            TextView nameTV = this.activity.findViewById(R.id.tv_name_battle_left);
            nameTV.setText("");
            AppUtils.setDiamondIcon(this.activity, false, 0, nameTV, true);
            TextView countryTV = this.activity.findViewById(R.id.tv_country_battle_left);
            countryTV.setText("");
            countryTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        View bottomLayout = this.activity.findViewById(R.id.layout_bottom);
        if (null != bottomLayout) {
            bottomLayout.setVisibility(View.GONE);
        }
        ((ImageView) this.activity.findViewById(R.id.bt_mic)).setImageResource(R.drawable.img_toggle_mic_on);
        ((ImageView) this.activity.findViewById(R.id.bt_sound_device)).setImageResource(R.drawable.img_toggle_mute_off_solo);
    }

    /**
     * Events "po" and "pf" are ignored. Unknown names show a toast. A JSON error, or a null event
     * or object, is caught and printed, so a bad event never ends the call.
     */
    public final void handleEvent(String event, JSONObject o) {
        try {
            o.toString();
            if (event.equals("m")) {
                // The "d" payload is URL-decoded as UTF-8 before DispatchTask with code 3 handles
                // it on the UI thread.
                String message = URLDecoder.decode(o.getString("d"), "UTF-8");
                this.activity.runOnUiThread(new DispatchTask(this, message, 3));
            } else if (event.equals("zan")) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            BattleCallView callView = BattleCallView.this;
                            // The counter is changed only on the UI thread. The first like
                            // inflates the stub, and after that findViewById returns the inflated
                            // view.
                            callView.likeCount = callView.likeCount + 1;
                            Activity activity = callView.activity;
                            View like_anim_view = activity.findViewById(R.id.like_anim_view);
                            if (null == like_anim_view) {
                                like_anim_view = ((ViewStub) activity.findViewById(R.id.stub_like)).inflate();
                            }
                            like_anim_view.setVisibility(View.VISIBLE);
                            ((LikeAnimView) like_anim_view).startLike();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            } else if (!event.equals("po") && !event.equals("pf")) {
                if (event.equals("aha")) {
                    String type = o.getString("k");
                    if (type.equals("effect")) {
                        JSONObject effects = o.getJSONObject("gt");
                        addItems(this.activity, effects);
                    } else if (type.equals("matched") && o.has("vn") && o.has("gt")) {
                        if (!o.getString("d").equals(getUserKey())) {
                            return;
                        }
                        JSONObject effects = o.optJSONObject("gt");
                        addItems(this.activity, effects);
                    } else {
                        // Stores the event name under "e" unless one is present, so the
                        // notification handler sees which event it came from.
                        if (!o.has("e")) {
                            o.put("e", event);
                        }
                        util.AppUtils.handleNotificationAction(this.activity, EventData.wrap(o));
                    }
                } else if (event.equals("q")) {
                    Question question = Question.parse(o);
                    ((BattleHost) this.activity).onQuestion(question);
                } else if (event.equals("answer")) {
                    // The answer is parsed against this user's key, "sayhi_" plus the current user
                    // id.
                    AnswerRecord result = BaseBattleView.parseAnswerResult(o, "sayhi_" + BuddyManager.getCurrentUserId());
                    ((BattleHost) this.activity).onAnswer(result);
                } else if (event.equals("start")) {
                    // onBattleStart is posted to the UI thread, while the "hp" scan runs at once
                    // on the calling thread. Only the entry whose key matches this user is
                    // recorded, together with "ts", and the loop stops at that first match.
                    this.activity.runOnUiThread(((BattleHost) this.activity)::onBattleStart);
                    if (o.has("hp")) {
                        JSONObject sp = o.getJSONObject("hp");
                        Iterator<String> itr = sp.keys();
                        while (itr.hasNext()) {
                            String key = itr.next();
                            if (key.equals("sayhi_" + BuddyManager.getCurrentUserId())) {
                                BuddySync.recordScore(sp.getLong(key), o.getLong("ts"));
                                break;
                            }
                        }
                    }
                } else {
                    app.filters.AppUtils.showShortToastSafe(this.activity, "Unknown event type:" + event);
                }
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    public final void setAudioDevice(AppRTCAudioManager.AudioDevice device) {
        // Only SPEAKER_PHONE shows the mute-off icon. Every other device shows mute-on.
        boolean muteOn=device.equals(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        bt_sound_device.setImageResource(muteOn? R.drawable.img_toggle_mute_off_solo : R.drawable.img_toggle_mute_on_solo);
    }

    private void loadAvatarIfReady(BattleInfo battleInfo, final ImageView avatar, int code) {
        if (code == 0) {
            // The runnable checks again on the UI thread that this opponent is still current
            // before it binds.
            activity.runOnUiThread(new LoadAvatarRunnable(this, battleInfo, avatar));
        }
    }

    /**
     * The same "sayhi_" key format is also built inline in handleEvent for answers and scores.
     */
    private String getUserKey() {
        return "sayhi_" + BuddyManager.getCurrentUserId();
    }

    public final void setPeerKey(String peerKey) {
        this.peerKey = peerKey;
    }

    /**
     * Registered as call listener by reportOpponent. Its owner field is how the file-path
     * runnables reach the view's reportSubmitter.
     */
    static class BattleCallbackAdapter implements BaseChatFragment.CallListener {

        final BattleCallView owner;

        BattleCallbackAdapter(BattleCallView battleCallView) {
            this.owner = battleCallView;
        }
    }

    static final class ReportCallbackImpl implements ReportSubmitter.ReportCallback {

        final BattleCallView owner;

        ReportCallbackImpl(BattleCallView battleCallView) {
            this.owner = battleCallView;
        }
    }

    /**
     * Collects a stage and two file paths. Each setter and startReport calls processReport, which
     * acts only once all three are present. The calls can come in any order; for example, first
     * path, then startReport, then second path submits on the third call.
     */
    static final class ReportSubmitter {

        public interface ReportCallback {
        }

        private final ReportCallback callback;
        private String reportReason;
        private String peerKey;
        private String firstFilePath = null;
        private String secondFilePath = null;
        /**
         * -1 means no report has started. startReport sets 0, and processReport also handles 1.
         */
        private int stage = -1;
        private int reportType;

        public ReportSubmitter(ReportCallback reportCallback) {
            this.callback = reportCallback;
        }

        // Runs once both files are set: stage 0 submits the report, stage 1 discards the files.
        private void processReport() {
            if(TextUtils.isEmpty(this.firstFilePath))
                return;
            if(TextUtils.isEmpty(this.secondFilePath))
                return;
            if(stage==-1)
                return;
            // The callback is cast to ReportCallbackImpl below, so only that implementation can be
            // used here.
            final ReportCallback report_callback = this.callback;
            if(report_callback==null)
                return;

            if(stage==0){
                final String firstFile_path = this.firstFilePath;
                final String secondFile_path = this.secondFilePath;
                final int report_type = this.reportType;
                final String peer_key = this.peerKey;
                final String user_reason = this.reportReason;
                ReportCallbackImpl impl=(ReportCallbackImpl) report_callback;
                Activity activity = impl.owner.activity;
                // The request carries both files and a DispatchCallback with code 2. Then the chat
                // layout is restored, DispatchRunnable with code 4 is posted to the UI thread, and
                // a "submitted" toast is shown.
                ReportRequest.execute(activity, report_type, peer_key, user_reason, new File(firstFile_path), new File(secondFile_path), new DispatchCallback(impl,2));
                ((BattleHost) activity).getChat().restoreLayout();
                impl.owner.activity.runOnUiThread(new DispatchRunnable(impl, 4));
                app.filters.AppUtils.showLongToastResId(impl.owner.activity, R.string.abuse_submitted);
            }else if(stage==1){
                final String firstFile_path = this.firstFilePath;
                final String secondFile_path = this.secondFilePath;
                ReportCallbackImpl impl=(ReportCallbackImpl) report_callback;
                // Both files are deleted without sending them, then SoloHintTask with code 0 runs
                // on the UI thread.
                new File(firstFile_path).delete();
                new File(secondFile_path).delete();
                impl.owner.activity.runOnUiThread(new SoloHintTask(impl, 0));
            }
        }

        public final void setSecondFilePath(String path) {
            this.secondFilePath = path;
            processReport();
        }

        public final void setFirstFilePath(String path) {
            this.firstFilePath = path;
            processReport();
        }

        /**
         * user_key is the "id:peerKey" string built by reportOpponent, and the report type is
         * always 0 from here.
         */
        public final void startReport(String user_key, String reason) {
            stage = 0;
            reportType = 0;
            peerKey = user_key;
            reportReason = reason;
            processReport();
        }
    }
}

/*
 * Supplies the concrete battle screen. initEngine builds an EGL context and a HintBattleView,
 * createSession builds a BattleCallView, and createCall builds a BattleVideoChat from that session
 * and EGL context. The first page that becomes ready gets new remote and local renderers and runs
 * initFromIntent; later pages only have the renderers moved into them. Question, answer and
 * match-start callbacks are posted to the UI thread, and the static helpers run the countdown and
 * show results.
 */
package live.brainbattle;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.battle.ActionRunnable;
import app.battle.HintBattleView;
import app.battle.BuddySync;

import check.CustomMessageTask;

import com.renlevik.plugin.moxi.R;

import app.call2.BaseChatFragment;
import app.call2.BattleSession;

import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

import quiz.AnswerRecord;
import quiz.BattleInfo;
import quiz.Question;

import app.common.RemoteConfig;

public class MatchFlipActivityApp extends MatchFlipActivity {
    private EglBase eglBase;
    private Handler countdownHandler;
    private HintBattleView engine;

    public static void handleStats(MatchFlipActivityApp activity, AnswerRecord rec) {
        // Shows the record unless the activity is destroyed. A finished record also sends its
        // scores to showResultDelayed on BuddySync.executor2; they are copied into locals first,
        // so the background task does not read the record.
        if (!activity.isDestroyed()) {
            activity.engine.showResult(rec);
        }

        if (rec.finished) {
            // the final result is computed off the UI thread
            BattleVideoChat call = (BattleVideoChat) activity.call;
            int myScore = rec.myScore;
            int peerScore = rec.opponentScore;
            int questionCount = rec.result;
            BuddySync.executor2.execute(() -> BattleVideoChat.showResultDelayed(call, myScore, peerScore, questionCount));
        }
    }

    @Override
    protected final void initEngine() {
        eglBase = EglBase.create();
        engine = new HintBattleView(this);
    }

    @Override
    protected final void releaseEngine() {
        // The hang-up is guarded so that eglBase.release still runs if it throws.
        try {
            onCallHangUp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        eglBase.release();
    }

    @Override
    protected final void onPageReady(int pageIndex, int[] colors) {
        // Same remote-config check as initFromIntent, but here it finishes without a toast.
        if ((RemoteConfig.flags & 4L) != 0) {
            finish();
            return;
        }

        // Once an opponent is set, any page after 0 ends the current battle view. If the call has
        // a local renderer, the call and session are deactivated and the battle views reset; in
        // either case the renderers are not moved.
        if (pageIndex > 0 && session != null && session.opponent != null) {
            final BattleVideoChat call = (BattleVideoChat) this.call;
            if (call.localRenderer != null) {
                call.active = false;
                ((BattleCallView) session).resetBattleViews();
                session.active = false;
            }
            return;
        }

        ViewGroup view = (ViewGroup) pagerAdapter.getPageView(pageIndex);
        if (view == null) return;

        // Renderers are created once and reused across pages. The remote one goes in at index 0 so
        // it sits behind the container's other children.
        if (remoteRenderer == null) {
            remoteRenderer = new AHASurfaceViewRenderer(this);
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            remoteRenderer.setEnableHardwareScaler(true);
            ViewGroup parent = (ViewGroup) view.findViewById(R.id.remote_container);
            parent.addView(remoteRenderer, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        if (localRenderer == null) {
            localRenderer = new AHASurfaceViewRenderer(this);
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            localRenderer.setEnableHardwareScaler(true);

            ViewGroup parent = (ViewGroup) view.findViewById(R.id.local_container);
            parent.addView(localRenderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Puts the local surface above the remote surface when both are showing.
            localRenderer.setZOrderMediaOverlay(true);

            // Runs once, on the first ready page, because localRenderer is non-null afterwards; it
            // creates the session and call used below.
            initFromIntent(getIntent());

            // initFromIntent binds views only off the default page, so page 0 is bound here.
            if (pageIndex == DEFAULT_PAGE) {
                call.bindViews(view);
            }
        }

        // Moves the renderers into this page if they sit in another one; on the first page they
        // are already in place.
        attachRenderers(view, colors[0]);
        if (call != null) call.setView(view);

        // The black-screen colors come from resources, not from the page's color array.
        localRenderer.setBlackScreenColor(getResources().getColor(R.color.bkg_battle_right));
        remoteRenderer.setBlackScreenColor(getResources().getColor(R.color.bkg_battle_left));
    }

    @Override
    protected final void attachRenderers(ViewGroup view, int colorLeft) {
        // A view can have only one parent, so each renderer is removed from its old container
        // before it is added to the new one. The remote renderer goes to index 0, as in
        // onPageReady.
        ViewGroup parent = (ViewGroup) view.findViewById(R.id.remote_container);
        if (remoteRenderer.getParent() != parent) {
            ((ViewGroup) remoteRenderer.getParent()).removeView(remoteRenderer);
            parent.addView(remoteRenderer, 0);
        }

        parent = (ViewGroup) view.findViewById(R.id.local_container);
        if (localRenderer.getParent() != parent) {
            ((ViewGroup) localRenderer.getParent()).removeView(localRenderer);
            parent.addView(localRenderer);
        }

        localRenderer.setBackgroundColor(getResources().getColor(R.color.bkg_battle_right));
        remoteRenderer.setBackgroundColor(getResources().getColor(R.color.bkg_battle_left));
    }


    @Override
    public final void onQuestion(Question question) {
        // The question is prepared on the calling thread; showing it is posted to the UI thread as
        // ActionRunnable code 0.
        question.prepare();
        runOnUiThread(new ActionRunnable(this, question, 0));
    }

    public static void startCountdown(MatchFlipActivityApp activity) {
        // Shows "3" with a fade-in and schedules message 15 one second later, carrying 2 in arg1.
        // The message goes to a new CountdownHandler stored on the activity so that stopCountdown
        // can cancel it. Any exception is logged, and the countdown then does not start.
        try {
            TextView counter = (TextView) activity.findViewById(R.id.tv_counter);
            counter.setText("3");
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            counter.startAnimation(fadeInAnimation);
            counter.setVisibility(View.VISIBLE);
            activity.countdownHandler = new CountdownHandler(counter, activity);
            Message m = new Message();
            m.what = 15;
            m.arg1 = 2;
            activity.countdownHandler.sendMessageDelayed(m, 1000);
        } catch (Exception e) {
            Log.e("MatchFlpAct", "ERROR in onReady go!!!");
            e.printStackTrace();
        }
    }

    public static void stopCountdown(MatchFlipActivityApp activity, Question question) {
        // Removing pending message 15 stops a running countdown. If no countdown was started the
        // handler is null, and only the question is shown.
        Handler handler = activity.countdownHandler;
        if (handler != null) {
            handler.removeMessages(15);
        }
        if (!activity.isDestroyed()) activity.engine.showQuestion(question);
    }

    @Override
    protected void onBroadcast(String action, Intent intent) {

    }

    @Override
    protected final BaseChatFragment createCall(Intent i) {
        // Casts the session, so createSession must already have produced a BattleCallView, as
        // initFromIntent ensures; eglBase comes from initEngine.
        return new BattleVideoChat(this, i, (BattleCallView) session, eglBase);
    }

    @Override
    protected final BattleSession createSession() {
        return new BattleCallView(this);
    }

    @Override
    protected final boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    protected final void onUserLeave() {
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed once a session exists. With an opponent set, the result panel
        // present and hidden, and the call started, a quit confirmation appears; if the call has
        // not started, it hangs up and finishes. With no opponent, or with the panel visible, it
        // hangs up and finishes without the exception guard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (session == null) return super.onKeyDown(keyCode, event);
            BattleInfo info = session.opponent;
            View result = findViewById(R.id.battle_result_panel);
            if (info != null && result != null && result.getVisibility() != View.VISIBLE) {
                if (((BattleVideoChat) call).callStarted) {
                    ReportDialogHelper.showQuitConfirm(this);
                } else {
                    try {
                        onCallHangUp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }

            } else {
                onCallHangUp();
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMatchStart() {
        runOnUiThread(new DeactivateRunnable(this));
        // The two runnables are queued in order, so the flag is cleared before DispatchRunnable
        // code 5 runs.
        runOnUiThread(new DispatchRunnable(this, 5));
    }

    @Override
    public final void onAnswer(final AnswerRecord rec) {
        // Posts the answer record to the UI thread as CustomMessageTask code 7.
        runOnUiThread(new CustomMessageTask(this, rec, 7));
    }
}

/*
 * Battle view with the paid hint turned on. Tapping the hint button asks for one wrong option of
 * the current question, and a reply greys that option out on the UI thread through
 * MarkWrongAnswerTask. A chosen answer is sent in the background by QuizAnswerTask, and both
 * requests run on BuddySync.executor2.
 */
package app.battle;

import android.app.Activity;
import android.view.View;

import com.renlevik.plugin.moxi.R;

import api.QuizAnswerTask;
import app.common.RemoteConfig;
import app.filters.AppUtils;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import app.call2.BattleHost;
import app.api.DispatchRunnable;

public final class HintBattleView extends BaseBattleView {
    public HintBattleView(Activity activity) {
        super(activity, true);
        // Passing true to super makes hintButton non-null here.
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintButton.setVisibility(View.GONE);
                final String questionId = question.id;
                final Activity activity = HintBattleView.this.activity;
                final UpdateListener l = new UpdateListener() {
                    @Override
                    public void onUpdate(int what, Object result) {
                        // Code 0 carries the index of a wrong option. The question id captured at
                        // tap time lets MarkWrongAnswerTask ignore a reply that arrives after the
                        // question has changed. Code 120 shows the not-enough-points message.
                        switch (what) {
                            case 0: {
                                final int answerIndex = ((int) result);
                                HintBattleView.this.activity.runOnUiThread(new MarkWrongAnswerTask(HintBattleView.this, questionId, answerIndex));
                                break;
                            }
                            case 120: {
                                AppUtils.showShortToastResId(HintBattleView.this.activity, R.string.title_not_enough_points);
                                break;
                            }
                        }
                    }
                };
                if (ConnectionState.checkConnection(activity, l)) {
                    // Below config version 100 no request is made, and the not-enough-points
                    // message is shown straight away.
                    if (RemoteConfig.savedVersion < 100) {
                        l.onUpdate(120, null);
                    } else {
                        BuddySync.executor2.execute(new DispatchRunnable(activity, questionId, l, 1));
                    }
                }
            }
        });
    }

    @Override
    protected final void onAnswerSelected(String questionId, int answerIndex) {
        // The activity must implement BattleHost, and its channel id is sent as the user id.
        // question.id is used rather than the questionId argument. With no network the answer is
        // not sent, although the buttons are already locked.
        BattleHost host = (BattleHost) activity;
        final String uid = host.getChannelId();
        final Activity activity = this.activity;
        final String currentQuestionId = question.id;
        if (AppUtils.isNetworkConnected(activity)) {
            BuddySync.executor2.execute(new QuizAnswerTask(activity, uid, currentQuestionId, answerIndex));
        }
    }
}

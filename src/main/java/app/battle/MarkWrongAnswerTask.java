/*
 * Greys out and disables the answer button that a hint reply named as wrong, but only while the
 * view still shows the question the hint was asked for.
 */
package app.battle;

import android.widget.Button;

import com.renlevik.plugin.moxi.R;

final class MarkWrongAnswerTask implements Runnable {
    final HintBattleView outer;
    final String answerKey;
    final int answerIndex;

    MarkWrongAnswerTask(HintBattleView outer, String answerKey, int answerIndex) {
        this.outer = outer;
        this.answerKey = answerKey;
        this.answerIndex = answerIndex;
    }

    @Override
    public void run() {
        try {
            if (outer.question.id.equals(answerKey)) {
                // Maps answerIndex to a button position with getAnswerIndex, and a position
                // outside 0 to 3 gives no button. Any exception, such as one from a null question,
                // is only printed.
                Button answerView = outer.getAnswerButton(outer.question.getAnswerIndex(answerIndex));
                if (answerView != null) {
                    answerView.setClickable(false);
                    answerView.setTextColor(outer.activity.getResources().getColor(R.color.tv_battle_answer_result));
                    answerView.setBackgroundResource(R.drawable.bkg_battle_answer_wrong);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Paints a button with the right-answer background and the result text colour. showResult posts it
 * 200 ms after pulsing the correct answer when neither player chose that answer.
 */
package app.battle;

import android.widget.Button;

import com.renlevik.plugin.moxi.R;

final class ResetAnswerStyleTask implements Runnable {
    final BaseBattleView outer;
    final Button button;

    ResetAnswerStyleTask(BaseBattleView outer, Button button) {
        this.outer = outer;
        this.button = button;
    }

    @Override
    public void run() {
        button.setBackgroundResource(R.drawable.bkg_battle_answer_right);
        button.setTextColor(outer.activity.getResources().getColor(R.color.tv_battle_answer_result));
    }
}

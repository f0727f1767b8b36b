/*
 * Handler that runs a one-second countdown on a TextView by sending itself a new message each
 * second, with the next number in arg1.
 */
package live.brainbattle;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

final class CountdownHandler extends Handler {
    final TextView  countdownView;
    CountdownHandler(TextView textView, Activity matchFlipActivity) {
        super();
        countdownView = textView;
        activity = matchFlipActivity;
    }

    final Activity activity;

    @Override
    public final void handleMessage(Message message) {
        // -1 ends the loop: the label fades out and is hidden, and no further message is sent.
        if (message.arg1 == -1) {
            countdownView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
            countdownView.setVisibility(View.GONE);
            return;
        }

        if (message.arg1 == 0) {
            countdownView.setText("GO");
        } else {
            countdownView.setText(String.valueOf(message.arg1));
        }

        // Starting with arg1 3 shows 3, 2, 1 and then GO, one second apart, and hides the view one
        // second after GO; handleMessage never reads what.
        Message message2 = new Message();
        message2.what = 15;
        message2.arg1 = message.arg1 - 1;
        sendMessageDelayed(message2, 1000);
    }
}

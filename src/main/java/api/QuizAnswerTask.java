/*
 * Wraps one quiz answer submission as a Runnable so it can be handed to an executor. The listener
 * is always the shared no-op instance, so the result of the call is discarded.
 */
package api;

import android.content.Context;

import app.battle.NoOpUpdateListener;
import app.recycler.ui.UpdateListener;

public final class QuizAnswerTask implements Runnable {
    public final Context context;
    public final String sender;
    public final String message;
    public final int index;
    public final UpdateListener listener;

    public QuizAnswerTask(Context context, String sender, String message, int index) {
        // The no-op listener is fixed here rather than passed in, so every task built this way
        // ignores the outcome.
        NoOpUpdateListener noOpUpdateListener = NoOpUpdateListener.instance;
        this.context = context;
        this.sender = sender;
        this.message = message;
        this.index = index;
        this.listener = noOpUpdateListener;
    }

    @Override
    public final void run() {
        // The call runs on whichever thread executes this task.
        QuizAnswerRequest.execute(this.context, this.sender, this.message, this.index, this.listener);
    }
}

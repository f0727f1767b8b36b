/*
 * Stores the arguments of a start-call request and passes them, on whichever thread runs this
 * task, to StartCallRequest.execute, with the fourth argument fixed to false.
 */
package api;

import android.content.Context;

import app.recycler.ui.UpdateListener;

/**
 * Sends /v1/startcall off the calling thread (StartCallRequest.enqueue), without the keep flag.
 */
final class StartCallTask implements Runnable {
    private final Context context;
    private final String peerId;
    private final boolean isFriend;
    private final String topic;
    private final boolean quiz;
    private final boolean retry;
    private final UpdateListener listener;

    StartCallTask(Context context, String peerId, boolean isFriend, String topic, boolean quiz, boolean retry, UpdateListener listener) {
        this.context = context;
        this.peerId = peerId;
        this.isFriend = isFriend;
        this.topic = topic;
        this.quiz = quiz;
        this.retry = retry;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The argument order follows execute's signature: the fixed false sits between isFriend
        // and topic, and the listener is passed through unchanged.
        StartCallRequest.execute(context, peerId, isFriend, false, topic, quiz, retry, listener);
    }
}

/*
 * Holds completion callbacks in FIFO order and runs them for a task, with at most one drain active
 * at a time.
 */
package app.tasks;

import java.util.ArrayDeque;

import javax.annotation.concurrent.GuardedBy;

final class CompletionQueue<TResult> {
    @GuardedBy("mLock")
    private ArrayDeque pending;
    @GuardedBy("mLock")
    private boolean running;
    private final Object lock = new Object();

    CompletionQueue() {
    }

    public final void drain(androidx.activity.result.c_2 task) {
        synchronized (lock) {
            // Returns at once when nothing was ever queued or another thread is draining; that
            // drain also runs any callbacks queued in the meantime.
            if (pending != null && !running) {
                running = true;
            } else {
                return;
            }
        }

        while (true) {
            OnCompleteCallback<TResult> callback;
            synchronized (lock) {
                callback = (OnCompleteCallback<TResult>) pending.poll();
                if (callback == null) {
                    running = false;
                    return;
                }
            }
            // Called outside the lock so that a callback can enqueue more, which this same loop
            // then runs.
            callback.onComplete(task);
        }
    }

    public final void enqueue(OnCompleteCallback<TResult> callback) {
        synchronized (lock) {
            if (pending == null) {
                pending = new ArrayDeque();
            }
            pending.add(callback);
        }
    }
}

/*
 * Adapts a public OnCompleteListener to the internal callback. onComplete does nothing while the
 * listener is null; otherwise it schedules a CompleteRunnable on the given executor, which checks
 * again before calling. The lock and the listener are package-visible so that this runnable can
 * share them.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class OnCompleteForwarder<TResult> implements OnCompleteCallback<TResult> {

    final Object lock = new Object();
    private final Executor executor;

    @Nullable
    @GuardedBy("mLock")
    OnCompleteListener<TResult> listener;

    public OnCompleteForwarder(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(
            androidx.activity.result.c_2 task
    ) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }
        executor.execute(new CompleteRunnable(this, task));
    }
}

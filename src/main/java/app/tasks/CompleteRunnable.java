/*
 * Delivers a finished task to a forwarder's listener on the forwarder's executor, checking under
 * the forwarder's lock that the listener is still set and holding that lock during the call.
 */
package app.tasks;

final class CompleteRunnable implements Runnable {

    private final OnCompleteForwarder forwarder;
    private final androidx.activity.result.c_2 task;

    @Override
    public final void run() {
        synchronized (forwarder.lock) {
            if (forwarder.listener != null) {
                forwarder.listener.onComplete(task);
            }
        }
    }

    CompleteRunnable(OnCompleteForwarder outside, androidx.activity.result.c_2 task) {
        this.forwarder = outside;
        this.task = task;
    }
}

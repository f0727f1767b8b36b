/*
 * Runs on the UI thread after a download finishes and calls loadAvatar again with the arguments
 * stored in its callback, printing any exception instead of propagating it.
 */
package app.call;

final class AvatarRetryRunnable implements Runnable {
    final AvatarLoadCallback callback;

    AvatarRetryRunnable(AvatarLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            final AvatarLoadCallback cb = callback;
            cb.loader.loadAvatar(cb.activity, cb.view, cb.circular);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}

package live.brainbattle;

import java.io.File;

import host.BaseChatFragment;

/**
 * Hands the path of a saved snapshot to the UI thread. Remote frames fill the first slot and local
 * frames the second. The listener must be a BattleCallbackAdapter or the cast throws.
 */
final class SnapshotSavedTask implements Runnable {

    final SnapshotFrameListener owner;
    final File file;

    @Override
    public void run() {
        final SnapshotFrameListener snapshotFrameListener = owner;
        if (snapshotFrameListener.remote) {
            final BaseChatFragment.CallListener listener = snapshotFrameListener.listener;
            ((BattleCallbackAdapter) listener).owner.activity.runOnUiThread(new SetFirstFileRunnable((BattleCallbackAdapter) listener, file.getAbsolutePath()));

        } else {
            final BaseChatFragment.CallListener listener2 = snapshotFrameListener.listener;
            ((BattleCallbackAdapter) listener2).owner.activity.runOnUiThread(new SetSecondFileRunnable((BattleCallbackAdapter) listener2, file.getAbsolutePath()));
        }
    }

    SnapshotSavedTask(SnapshotFrameListener snapshotFrameListener, File file) {
        this.owner = snapshotFrameListener;
        this.file = file;
    }
}

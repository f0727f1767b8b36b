/*
 * Runnable posted at animation start that applies the owning task's background colour to its
 * layout.
 */
package app.common;

final class BackgroundResetTask implements Runnable {
    final AnimationEndListener owner;

    BackgroundResetTask(AnimationEndListener l) {
        this.owner = l;
    }

    @Override
    public void run() {
        BitmapAnimateTask task = owner.task;
        task.layout.setBackgroundColor(task.backgroundColor);
    }
}

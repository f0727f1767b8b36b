/*
 * Wraps one call to downloadConfig on the stored reader and path as a Runnable, so the download
 * can be handed to any executor or thread.
 */
package app.filters;

final class AnimationLoadTask implements Runnable {
    final String animationPath;
    final JSONResourceReader reader;

    AnimationLoadTask(JSONResourceReader reader, String animationPath) {
        this.reader = reader;
        this.animationPath = animationPath;
    }

    @Override
    public final void run() {
        reader.downloadConfig(animationPath);
    }
}

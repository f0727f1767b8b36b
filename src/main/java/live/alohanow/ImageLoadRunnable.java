/*
 * Runs on the UI thread and calls MatchFlipActivity.loadAvatar again with the values held by its
 * ImageLoadCallback, printing any exception instead of letting it escape.
 */
package live.alohanow;

final class ImageLoadRunnable implements Runnable {
    final ImageLoadCallback callback;

    @Override
    public final void run() {
        try{
            this.callback.activity.loadAvatar(this.callback.imageUrl,this.callback.avatarView,this.callback.container);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    ImageLoadRunnable(ImageLoadCallback callback){
        this.callback = callback;
    }
}

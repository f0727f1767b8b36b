/*
 * Update listener that reloads an image from the stored path into the stored ImageView on every
 * update, ignoring the update's code and object. The load goes through runOnUiThread, which runs
 * it at once on the UI thread and queues it from any other thread.
 */
package com.renlevik.plugin.moxi;

import android.widget.ImageView;

import quiz.BattleInfo;
import app.recycler.ui.UpdateListener;

final class ImageUpdateListener implements UpdateListener {

    final MoxiChatActivity activity;
    final ImageView imageView;
    final String path;

    ImageUpdateListener(MoxiChatActivity moxiChatActivity, ImageView imageView, String path) {
        this.activity = moxiChatActivity;
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                try {
                    ImageUpdateListener listener = ImageUpdateListener.this;
                    // An exception from the load is printed and swallowed.
                    BattleInfo.loadImage(listener.activity, listener.imageView, listener.path, 2, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

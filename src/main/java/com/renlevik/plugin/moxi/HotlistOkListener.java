package com.renlevik.plugin.moxi;

import android.content.DialogInterface;

/**
 * OK on the "not in hot list" dialog: closes the screen.
 */
final class HotlistOkListener implements DialogInterface.OnClickListener {

    final MoxiActivity activity;

    HotlistOkListener(MoxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closes the screen for any button, since which is not read.
        activity.finish();
    }
}

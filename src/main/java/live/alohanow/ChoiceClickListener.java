/*
 * Handles a tap on an item in a profile's choice dialog: item 0 maps to action 2 and any other
 * item to 0. The choice is sent through the owning panel's report task as the buddy id joined to
 * the tag by ":", with the buddy's image, and the dialog is then closed.
 */
package live.alohanow;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.buddy.Buddy;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    final MatchFlipPanel owner;
    final Buddy profile;
    final String tag;
    final AlertDialog dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        int action = which == 0 ? 2 : 0;
        Buddy profile = this.profile;
        String hiNo = profile.buddyId;
        String image = profile.imageUrl;

        // Without a buddy id nothing is sent and the dialog stays open.
        if (hiNo == null)
            return;

        if (owner.reportTask != null) {
            owner.reportTask.startUpload(action, hiNo + ":" + this.tag, image);
        }

        dialog.dismiss();
    }

    ChoiceClickListener(MatchFlipPanel owner, Buddy profile, String tag, AlertDialog dialog) {
        this.owner = owner;
        this.profile = profile;
        this.tag = tag;
        this.dialog = dialog;
    }
}

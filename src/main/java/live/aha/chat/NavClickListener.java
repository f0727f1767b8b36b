/*
 * Click handler for dialog buttons. Action 0 moves MatchFlipActivity's pager forward one page with
 * animation, and any other action opens a store listing through a VIEW intent; both then dismiss
 * the dialog.
 */
package live.aha.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

public final class NavClickListener implements View.OnClickListener {
    public final int action;
    public final Activity activity;
    public final AlertDialog dialog;

    public NavClickListener(Activity activity, AlertDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // Action 0 requires activity to be a MatchFlipActivity, or the cast throws.
                MatchFlipActivity owner = (MatchFlipActivity) activity;
                AppCompatDialog dialog = this.dialog;
                owner.pager.setCurrentItem(owner.pager.getCurrentItem() + 1, true);
                dialog.dismiss();
                break;
            }
            default: {
                Activity activity = this.activity;
                AppCompatDialog dialog = this.dialog;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=live.aha.n&referrer=utm_source%3Dmoxi_chat%26utm_campaign%3Dmatch"));
                // If no installed app handles the market URI, the ActivityNotFoundException is
                // swallowed, so the dialog is still dismissed.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
                break;
            }
        }
    }
}

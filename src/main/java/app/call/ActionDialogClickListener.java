/*
 * Runs one of three actions when a dialog button is clicked, chosen by the kind fixed at
 * construction. Kinds 0 and 1 each open a market details page for a fixed package, with a referrer
 * query, and then dismiss the dialog. Any other kind dismisses the dialog, tells the owning
 * MatchFlipActivity that the call was hung up, and finishes that activity.
 */
package app.call;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import live.brainbattle.MatchFlipActivity;

public final class ActionDialogClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick. 0 and 1 open store pages, and every other value takes the
     * hang-up branch.
     */
    public final int kind;
    public final Activity activity;
    public final AlertDialog dialog;

    public ActionDialogClickListener(Activity activity, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Always sets kind 2, so the held activity is a MatchFlipActivity and the cast in the default
     * branch succeeds.
     */
    public ActionDialogClickListener(AlertDialog dialog, MatchFlipActivity flipActivity) {
        this.kind = 2;
        this.dialog = dialog;
        this.activity = flipActivity;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                Activity activity = this.activity;
                AppCompatDialog dialog = this.dialog;
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                browseIntent.setData(Uri.parse("market://details?id=com.velbetro.sayhi&referrer=utm_source%3Dmoxi_chat%26utm_campaign%3Dmatch"));
                // If no installed app handles the market URI, the exception is swallowed and the
                // dialog is still dismissed below.
                try {
                    activity.startActivity(browseIntent);
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
                return;
            }
            case 1: {
                Activity activity = this.activity;
                AppCompatDialog dialog = this.dialog;
                Intent matchIntent = new Intent(Intent.ACTION_VIEW);
                matchIntent.setData(Uri.parse("market://details?id=live.brainbattle&referrer=utm_source%3Dmoxi_chat%26utm_campaign%3Dmatch"));
                try {
                    activity.startActivity(matchIntent);
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
                return;
            }
            default: {
                AppCompatDialog dialog = this.dialog;
                // Only the second constructor guarantees this cast. The first constructor with any
                // kind other than 0 or 1 and a plain Activity would throw ClassCastException here.
                MatchFlipActivity activity = (MatchFlipActivity) this.activity;
                dialog.dismiss();
                // The dialog is dismissed before the hang-up notice and before finish, so it is
                // closed while its activity is still running.
                activity.onCallHangUp();
                activity.finish();
                return;
            }
        }
    }
}

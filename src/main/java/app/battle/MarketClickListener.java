/*
 * Click listener for a dialog button that sends the user to an app-store details page through an
 * ACTION_VIEW intent and then closes the dialog.
 */
package app.battle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Objects;

import live.brainbattle.ProfileOthersNewActivity;

public final class MarketClickListener implements View.OnClickListener {
    public final ProfileOthersNewActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public MarketClickListener(ProfileOthersNewActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Context ctx = activity;
        androidx.appcompat.app.AlertDialog dialog = this.dialog;
        // A null activity throws here, before any intent is built or the dialog is closed.
        Objects.requireNonNull(ctx);
        Intent intent = new Intent("android.intent.action.VIEW");
        // The referrer value in the query is itself URL-encoded, so its inner parameters reach the
        // store as one field.
        intent.setData(Uri.parse("market://details?id=com.example.chatapp&referrer=utm_source%3Dplugin_chat%26utm_campaign%3Dmatch"));
        // Nothing opens if no app handles market links; the dialog is closed either way.
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app installed.
        }
        dialog.dismiss();
    }
}

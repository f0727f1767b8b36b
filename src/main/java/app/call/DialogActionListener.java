package app.call;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.common.AppUtils;

import live.aha.chat.MatchFlipActivityApp;
import live.aha.chat.MatchFlipChatView;
import live.alohanow.MatchFlipPanel;

/**
 * Performs the action associated with a dialog button.
 * The behavior depends on the integer "type" sent in the constructor.
 */
public final class DialogActionListener implements View.OnClickListener {

    /**
     * The runtime type must match actionType, or the cast in onClick throws ClassCastException.
     */
    public final Object target;           // MatchFlipActivityApp, MatchFlipChatView, Activity or MatchFlipPanel
    public final androidx.appcompat.app.AlertDialog dialog;
    public final int actionType;

    public DialogActionListener(Object target, androidx.appcompat.app.AlertDialog dialog, int actionType) {
        this.target = target;
        this.dialog = dialog;
        this.actionType = actionType;
    }

    @Override
    public void onClick(View v) {
        // Types 0 and 2 dismiss the dialog here; type 1 and the default case hand the dialog to
        // the target's helper.
        switch (actionType) {
            case 0: {
                MatchFlipActivityApp act = (MatchFlipActivityApp) target;
                AppUtils.openBuyPoints(act);
                dialog.dismiss();
                break;
            }
            case 1: {
                MatchFlipChatView.dismissProfileDialog((MatchFlipChatView) target, dialog);
                break;
            }

            // Starts an external view intent; nothing opens if no app handles the market scheme.
            case 2: { // google play link
                Activity a = (Activity) target;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.example.partner&referrer=utm_source%3Dplugin_chat%26utm_campaign%3Dmatch"));
                try {
                    a.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
                break;
            }

            // Every unrecognised actionType, including negative values, falls through to this
            // case.
            default: {
                MatchFlipPanel.openPointsAndDismiss((MatchFlipPanel) target, dialog);
                break;
            }
        }
    }
}

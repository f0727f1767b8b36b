/*
 * Forwards every editor action id from a text field to MatchFlipChatView.sendOnSubmit.
 */
package app.call;

import android.view.KeyEvent;
import android.widget.TextView;

import live.aha.chat.MatchFlipChatView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final MatchFlipChatView owner;


    public SearchEditorActionListener(MatchFlipChatView activity) {
        this.owner = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        MatchFlipChatView.sendOnSubmit(this.owner, actionId);
        // Returning true reports the action as handled for every action id.
        return true;
    }
}

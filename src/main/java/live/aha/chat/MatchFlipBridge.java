/*
 * Registered with the session's frame listeners when a report starts; FirstFileTask and
 * SecondFileTask reach the chat view through its chat field.
 */
package live.aha.chat;

import app.chat.gift.BaseCallHost;

final class MatchFlipBridge implements BaseCallHost.MatchChangeListener {
    final MatchFlipChatView chat;

    MatchFlipBridge(MatchFlipChatView p) {
        this.chat = p;
    }
}

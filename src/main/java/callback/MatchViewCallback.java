package callback;

import live.alohanow.VideoChatViewHelper;

/**
 * What the call helper and the match panel ask of the screen that hosts them.
 */
public interface MatchViewCallback {
    /**
     * The hosting screen's call helper; the match panel reaches the call through it.
     */
    VideoChatViewHelper getCallController();

    /** The room (session) id of the current match, or null. */
    String getSessionId();

    /** The call is connected: shows the controls and starts the chat phase. */
    void showBottomControls();

    /** The peer's description arrived: restarts the flip timer. */
    void resetTimer();
}

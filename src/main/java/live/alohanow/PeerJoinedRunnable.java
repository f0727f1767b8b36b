package live.alohanow;

/**
 * Forwards a peer-joined message to the panel's report task, if one exists when the runnable runs.
 */
class PeerJoinedRunnable implements Runnable {
    final MatchFlipPanel.MatchStateListener owner;
    final String message;

    @Override
    public void run() {
        if (this.owner.panel.reportTask != null) {
            this.owner.panel.reportTask.onPeerJoined(this.message);
        }
    }

    PeerJoinedRunnable(MatchFlipPanel.MatchStateListener matchStateListener, String str) {
        this.owner = matchStateListener;
        this.message = str;
    }
}

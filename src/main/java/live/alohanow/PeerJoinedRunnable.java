/*
 * Passes the message to the listener's panel's report task as its first path; nothing happens if
 * that panel has no report task when this runs.
 */
package live.alohanow;

class PeerJoinedRunnable implements Runnable {
    final MatchStateListener owner;
    final String message;

    @Override
    public void run() {
        if (this.owner.panel.reportTask != null) {
            this.owner.panel.reportTask.setFirstPath(this.message);
        }
    }

    PeerJoinedRunnable(MatchStateListener matchStateListener, String str) {
        this.owner = matchStateListener;
        this.message = str;
    }
}

/*
 * Snapshot callback given to the activity when a report starts; it carries the panel.
 */
package live.alohanow;

final class MatchStateListener implements VideoChatViewHelper.SnapshotCallback {
    MatchStateListener(MatchFlipPanel panel) {
        this.panel = panel;
    }

    final MatchFlipPanel panel;
}

/*
 * Runnable that passes the host's current audio device to its session so the session updates its
 * sound icon.
 */
package live.aha.chat;

final class InitTask implements Runnable {
    final VideoChatViewHelper host;

    @Override
    public final void run() {
        host.session.updateSoundIcon(host.audioDevice);
    }

    InitTask(VideoChatViewHelper host) {
        this.host = host;
    }
}

/*
 * Contract through which a call activity exposes its chat panel, channel id and call host, and
 * receives connect and end callbacks.
 */
package app.chat.gift;

public interface CallHostActivity {
    public abstract BaseMatchView getChatPanel();
    public abstract String getChannelId();
    public abstract void onCallConnected();
    public abstract BaseCallHost getCallHost();
    public abstract void onCallEnded();
}

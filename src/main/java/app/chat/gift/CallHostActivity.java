package app.chat.gift;

/**
 * Implemented by screens that host a call, exposing its chat panel and call controller.
 */
public interface CallHostActivity {
    public abstract BaseMatchView getChatPanel();
    public abstract String getId();
    public abstract void reset();
    public abstract BaseCallHost getController();
    public abstract void release();
}

package app.recycler.ui;

/**
 * Implemented by a screen that hosts the sticker panel: told when a sticker is tapped.
 */
public interface Listener {
    /**
     * Carries no sticker; the call only says that a tap happened.
     */
    void onStickerSelected();
}

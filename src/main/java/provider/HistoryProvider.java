/*
 * Binds BattleProvider to the "history" table and HistoryContract's content uri.
 */
package provider;

/**
 * Serves HistoryContract.CONTENT_URI.
 */
public final class HistoryProvider extends BattleProvider {
    public HistoryProvider() {
        super("history", HistoryContract.CONTENT_URI);
    }
}

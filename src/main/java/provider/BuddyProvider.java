/*
 * Binds BattleProvider to the "buddies" table and BuddyContract's content uri.
 */
package provider;

/**
 * Serves BuddyContract.CONTENT_URI.
 */
public final class BuddyProvider extends BattleProvider {
    public BuddyProvider() {
        super("buddies", BuddyContract.CONTENT_URI);
    }
}

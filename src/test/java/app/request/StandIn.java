package app.request;

import org.junit.rules.ExternalResource;

import standin.StandInServer;
import standin.Store;

/** Test rule: a stand-in server, the app pointed at it, and the session of its test user sayhi_1001. */
public final class StandIn extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        // The session and key of the test user sayhi_1001, set before any request is built.
        ConnectionState.sessionKey = "S1001TEST";
        ServerConfig.rc4Key = "K1001RC4";
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("moxi.server");
        // Resets the statics so a later test without this rule does not inherit the session.
        ConnectionState.sessionKey = null;
        ServerConfig.rc4Key = "";
    }

    public Store.User user(String id) {
        return server.store.users.get(id);
    }
}

/*
 * spBaseUrl is built from host at class load and does not follow later changes to host.
 */
package app.call;

import app.common.RemoteConfig;

public final class ServerConfig extends RemoteConfig {
    public static String host = "media.example/";
    public static String spBaseUrl = host + "sp/";
}

/*
 * RemoteConfig subclass holding the media host prefix; its trailing slash lets callers append
 * object paths directly.
 */
package app.battle;

import app.common.RemoteConfig;

public final class S3Config extends RemoteConfig {
    public static String s3Host = "media-bucket.example/";

}

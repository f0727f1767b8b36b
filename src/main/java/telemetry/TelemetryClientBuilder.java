/*
 * Creates the TelemetryServiceClient for the telemetry API, passing the context, looper, config
 * and both connection listeners to it; the options take no part.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import api.ApiDefinition;

import client.ClientConfig;

import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

final class TelemetryClientBuilder extends ApiDefinition.ClientBuilder {
    @Override
    public final ApiDefinition.Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        ApiDefinition.Options.NoOptions noOptions = (ApiDefinition.Options.NoOptions) options;
        return new TelemetryServiceClient(context, looper, config, callbacks, failedListener);
    }
}

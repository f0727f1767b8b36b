/*
 * The remote call body queued by TelemetryClient. When run with the connected client, it sends the
 * stored telemetry record through the service interface and completes the task source.
 */
package telemetry;

import com.google.android.gms.common.internal.zaaa;

import connection.RemoteCall;

import tasks.CompletionSource;

final class TelemetryTask implements RemoteCall {
    private final zaaa telemetryData;

    @Override
    public final void accept(Object clientObject, Object sourceObject) {
        zaaa telemetryData = this.telemetryData;
        TelemetryServiceClient client = (TelemetryServiceClient) clientObject;
        CompletionSource source = (CompletionSource) sourceObject;
        ((TelemetryService) client.u()).sendTelemetry(telemetryData);
        // The source completes as soon as the one-way send returns; the service's handling of the
        // record does not affect completion.
        source.complete();
    }

    TelemetryTask(zaaa telemetryData) {
        this.telemetryData = telemetryData;
    }
}

/*
 * Binder interface with one call, sendTelemetry, that delivers a telemetry record.
 */
package telemetry;

import android.os.IInterface;

import com.google.android.gms.common.internal.zaaa;

public interface TelemetryService extends IInterface {
    void sendTelemetry(zaaa telemetryData);
}

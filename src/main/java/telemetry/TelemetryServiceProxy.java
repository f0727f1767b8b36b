/*
 * Client-side proxy that parcels a telemetry record and sends it through the binder to the
 * telemetry service descriptor.
 */
package telemetry;

import android.os.IBinder;
import android.os.Parcel;

import base.BaseProxy;
import base.ParcelHelper;

import com.google.android.gms.common.internal.zaaa;

public final class TelemetryServiceProxy extends BaseProxy implements TelemetryService {
    @Override
    public final void sendTelemetry(zaaa telemetryData) {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, telemetryData);
        // The call is one-way, so it returns without waiting for the service to handle the record.
        sendOneway(parcel);
    }

    TelemetryServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }
}

/*
 * Binds to the client telemetry service. It names the service descriptor and start action, reports
 * the feature list and API constant, and turns the bound IBinder into a TelemetryService. It uses
 * the in-process implementation when the binder's local interface is one, and otherwise wraps the
 * binder in TelemetryServiceProxy.
 */
package telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import base.TelemetryFeatures;

import client.ClientConfig;

import com.google.android.gms.common.Feature;

import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

public final class TelemetryServiceClient extends com.google.android.gms.common.internal.c_2 {
    @Override
    protected final IInterface o(IBinder binder) {
        // A null binder yields no interface instead of a proxy around nothing.
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        // queryLocalInterface returns an object only for an in-process binder with this
        // descriptor; a remote binder gets the proxy instead.
        if (localInterface instanceof TelemetryService) {
            return (TelemetryService) localInterface;
        }
        return new TelemetryServiceProxy(binder);
    }

    public TelemetryServiceClient(Context context, Looper looper, ClientConfig config, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        super(context, looper, 270, config, callbacks, failedListener);
    }

    @Override
    public final int n() {
        return 203390000;
    }

    @Override
    public final Feature[] q() {
        return TelemetryFeatures.ALL;
    }

    @Override
    protected final String v() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String w() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean y() {
        return true;
    }
}

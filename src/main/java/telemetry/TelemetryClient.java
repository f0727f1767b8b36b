/*
 * An ApiClient for the client telemetry API. The static API definition pairs a ClientKey with
 * TelemetryClientBuilder, which creates TelemetryServiceClient connections. requestSendTelemetry
 * builds a call that requires the CLIENT_TELEMETRY feature, uses a TelemetryTask as its body and
 * submits it.
 */
package telemetry;

import android.content.Context;

import api.ApiClient;
import api.ApiDefinition;

import base.TelemetryFeatures;

import com.google.android.gms.common.internal.zaaa;

public final class TelemetryClient extends ApiClient<ApiDefinition.Options.NoOptions> {
    private static final ApiDefinition<ApiDefinition.Options.NoOptions> API;

    static {
        // The API definition is built once at class load and shared by every TelemetryClient
        // instance.
        ApiDefinition.ClientKey clientKey = new ApiDefinition.ClientKey<>();
        TelemetryClientBuilder clientBuilder = new TelemetryClientBuilder();
        API = new ApiDefinition<>("ClientTelemetry.API", clientBuilder, clientKey);
    }

    public final androidx.activity.result.c_2 requestSendTelemetry(zaaa telemetryData) {
        com.google.android.gms.common.api.internal.e_2.a_2 builder = com.google.android.gms.common.api.internal.e_2.a();
        builder.d(TelemetryFeatures.CLIENT_TELEMETRY);
        builder.c();
        builder.b(new TelemetryTask(telemetryData));
        return submit(builder.a());
    }

    public TelemetryClient(Context context) {
        super(context, API, ApiDefinition.Options.NONE, ApiClient.Settings.DEFAULT);
    }
}

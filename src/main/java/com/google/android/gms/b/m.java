/*
 * Builds the API client by handing the context, looper, client settings and both connection
 * callbacks to a new xs.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.xs;

final class m extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
    m() {
    }

    @Override
    public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The options argument obj is not passed on, so options given when adding this API do not
        // reach the created client.
        return new xs(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}

// Stand-in for the Play services API descriptor, with what com/google/android/gms/b/m.java uses:
// the Client type and the AbstractClientBuilder that makes one.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

public class Api {

    public interface Client {
    }

    public abstract static class AbstractClientBuilder {

        public abstract Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener);
    }
}

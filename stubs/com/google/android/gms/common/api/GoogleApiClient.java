// Stand-in for the Play services API client's callback types that
// com/google/android/gms/b/m.java uses: ConnectionCallbacks and OnConnectionFailedListener.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {

    /**
     * Has no methods; the library's declares onConnected and onConnectionSuspended.
     */
    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}

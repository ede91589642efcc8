// Stand-in for the Google Play services ad listener. No ad ever loads, so no callback is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public AdListener() {
    }

    /**
     * The library's AdListener also has onAdFailedToLoad, onAdClosed and other callbacks.
     */
    public void onAdLoaded() {
    }
}

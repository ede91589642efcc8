// Stand-in for a Play services log helper, named as com/google/android/gms/ads/d/b.java calls it.
package com.google.android.gms.internal;

import android.util.Log;

public class jv {

    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}

// Stand-in for a Play services API client, named as com/google/android/gms/b/m.java builds it;
// it connects to nothing.
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.internal.as;

public class xs implements a_2.f {

    public xs(Context context, Looper looper, as clientSettings, e.b connectionCallbacks, e.c connectionFailedListener) {
    }
}

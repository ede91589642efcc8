// Stand-in for the Play services API descriptor, named as com/google/android/gms/b/m.java uses it:
// a client type f and the builder b that makes one.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.as;

public class a_2 {

    public interface f {
    }

    public abstract static class b {

        public abstract f a(Context context, Looper looper, as clientSettings, Object options, e.b connectionCallbacks, e.c connectionFailedListener);
    }
}

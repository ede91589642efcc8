// Stand-in for the Play services API client's callback types, named as
// com/google/android/gms/b/m.java uses them: b for connection callbacks, c for failures.
package com.google.android.gms.common.api;

public abstract class e {

    public interface b {
    }

    public interface c {
    }
}

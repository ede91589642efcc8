// Stand-in for the Play services client settings type, which com/google/android/gms/b/m.java
// uses only as a parameter type.
package com.google.android.gms.common.internal;

public class ClientSettings {
}

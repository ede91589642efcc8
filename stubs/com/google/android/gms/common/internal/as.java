// Stand-in for the Play services client settings type, named as com/google/android/gms/b/m.java
// uses it (only as a parameter type).
package com.google.android.gms.common.internal;

public class as {
}

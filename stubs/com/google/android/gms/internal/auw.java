// Stand-in for a Play services marker annotation, named as the first-commit gms files use it.
package com.google.android.gms.internal;

public @interface auw {
}

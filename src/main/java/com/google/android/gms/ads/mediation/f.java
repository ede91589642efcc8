/*
 * Holds state for subclasses: the constructor creates the Bundle returned by c(), a(boolean)/a()
 * and b(boolean)/b() write and read two separate flags, and d() returns the protected View field
 * d. The View-taking methods and e() do nothing unless overridden.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.auw;

@auw
public class f {
    protected View d;
    protected Bundle c;
    protected boolean a;
    protected boolean b;

    public f() {
        c = new Bundle();
    }

    public void a(View view) {
    }

    public final void a(boolean loaded) {
        this.a = loaded;
    }

    public final boolean a() {
        return this.a;
    }

    public void b(View view) {
    }

    public final void b(boolean displayed) {
        this.b = displayed;
    }

    public final boolean b() {
        return this.b;
    }

    public final Bundle c() {
        return this.c;
    }

    public void c(View view) {
    }

    public View d() {
        return this.d;
    }

    public void e() {
    }
}

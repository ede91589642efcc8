/*
 * Wraps the application context while remembering the context it was given. setBaseContext keeps
 * the application context as the real base in b, the Activity (if any) in a, and the raw context
 * in c. System services come from c, and activities start from the Activity when one exists.
 */
package com.google.android.gms.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

@auw
public final class ll extends MutableContextWrapper {
    private Activity a;
    private Context b;
    private Context c;

    public ll(Context context) {
        super(context);
        // Needed because the super constructor stores the base directly without calling
        // setBaseContext, so a, b and c would otherwise stay null.
        setBaseContext(context);
    }

    public final Activity a() {
        return this.a;
    }

    public final Context b() {
        return this.c;
    }

    @Override
    public final Object getSystemService(String name) {
        return this.c.getSystemService(name);
    }

    @Override
    public final void setBaseContext(Context baseContext) {
        this.b = baseContext.getApplicationContext();
        this.a = baseContext instanceof Activity ? (Activity) baseContext : null;
        this.c = baseContext;
        super.setBaseContext(this.b);
    }

    @Override
    public final void startActivity(Intent intent) {
        if (this.a != null) {
            this.a.startActivity(intent);
            return;
        }
        // setFlags replaces any flags already on the intent with just FLAG_ACTIVITY_NEW_TASK,
        // which starting from a non-Activity context requires.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.b.startActivity(intent);
    }
}

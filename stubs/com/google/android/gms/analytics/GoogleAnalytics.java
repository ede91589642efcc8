// Stand-in for the Google Analytics entry point: it hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The tracker configuration resource is not read; the tracker sends nothing.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

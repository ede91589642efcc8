// Stand-in for the Google Play services ad size, a width and height in dp; only the pixel reads
// that the first-commit file com/google/android/gms/ads/d/b.java calls are offered.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The height in pixels on the given context's screen.
     */
    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The width in pixels on the given context's screen.
     */
    public int getWidthInPixels(Context context) {
        // FULL_WIDTH and other special sizes are not handled, unlike the library, which gives the
        // screen width.
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }
}

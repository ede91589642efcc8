// Stand-in for the Google Play services ad request: it carries nothing, since no ad is served.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Only build exists; the library's Builder also takes keywords, test devices and extras.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

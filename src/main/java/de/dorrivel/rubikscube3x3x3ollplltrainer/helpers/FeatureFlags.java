/*
 * Supplies a fixed list of feature identifiers, optionally with one of them moved to the front,
 * and shows or hides an ad banner according to the user's preferences.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public final class FeatureFlags {

    public final static ArrayList<String> getFeatures() {
        return getFeaturesFirst(null);
    }

    /**
     * Builds a fresh list on every call, so callers may change it freely. A null or unknown name
     * leaves the listed order as it is.
     */
    public final static ArrayList<String> getFeaturesFirst(String strFirst) {
        ArrayList<String> features = new ArrayList<String>();

        features.add("rid_commercials");
        features.add("algorithmn_rotation");
        features.add("unlimited_user_algorithm");
        features.add("unlimited_sites_user_algorithm_pdf_print");
        features.add("unlimited_custom_colors");
        features.add("donation_100");

        // Move the requested feature to the front
        if(strFirst != null && features.remove(strFirst)) {
            // Inserting at index 0 shifts the others back in their order. For example,
            // "donation_100" gives donation_100, rid_commercials, algorithmn_rotation, and so on.
            features.add(0, strFirst);
        }

        return features;
    }

    /**
     * Always six, since the list is rebuilt from the same entries each time.
     */
    public final static int getFeatureCount() {
        return getFeatures().size();
    }

    public final static void loadAd(Context context, AdRequest request, AdView view) {
        if(!Prefs.isAdBannerShown(context)) {
            // Hide the banner when no ads are to be shown
            view.setVisibility(View.GONE);
        } else {
            view.loadAd(new AdRequest.Builder().build());
        }
    }
}

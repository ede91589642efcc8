/*
 * Sends Google Analytics event hits while the user's analytics preference is on. The constructor
 * builds the tracker when that preference is enabled, and trackEvent checks the preference again
 * before it posts each send to the handler.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;

public class AnalyticsTracker {

    /**
     * Static, so every instance shares one analytics object and one tracker. Both stay null until
     * an instance is built with analytics enabled.
     */
    protected static GoogleAnalytics analytics;
    protected static Tracker tracker;
    protected Handler handler = new Handler();
    protected Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;

        if(Prefs.isGoogleAnalyticsEnabled(context)) {
            analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(R.xml.ga_tracker_base_config);
        }
    }

    public void trackEvent(final String category, final String action, final String label) {
        if(analytics != null && Prefs.isGoogleAnalyticsEnabled(this.context)) {
            // The handler was created on the constructing thread, so the send runs later on that
            // thread's looper.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .build());
                }
            });
        }
    }


}

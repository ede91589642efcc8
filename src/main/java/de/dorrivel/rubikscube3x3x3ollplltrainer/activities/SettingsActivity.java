/*
 * Shows the preferences from R.xml.settings and listens for shared-preference changes while the
 * activity exists. Registration in onCreate is paired with unregistration in onDestroy. The only
 * change acted on is the analytics switch: turning it on shows an informational alert, and turning
 * it off does nothing.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// The activity itself is the listener, so it must be unregistered in onDestroy to stop
		// callbacks after it is gone.
		Prefs.getPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		Prefs.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		// Returning false leaves the click unconsumed, so the preference's default handling still
		// runs.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		if(key.equals("use_google_analytics")) {
			// The default of true applies only when the key is absent; switching the option off
			// reads false and shows no alert.
			boolean useGoogleTracking = sharedPreferences.getBoolean("use_google_analytics", true); 
			if(useGoogleTracking) {
				try {
					AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
					builder.setTitle(R.string.send_google_analytics_statistics)
						.setMessage(R.string.settings_action_google_analytics_on_alert)
						.setPositiveButton(android.R.string.ok, null);
					AlertDialog dialog = builder.create();
					dialog.show();
				} catch(Exception e) {
					// ignore this exception as this is only a hint
				}
			}
		}
	}
	
}

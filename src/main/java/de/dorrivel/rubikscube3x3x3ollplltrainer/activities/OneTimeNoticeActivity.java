/*
 * Shows a generic notice frame and inflates the layout whose id arrives in the
 * "view_layout_resource" extra into its content area. Without the extra the frame stays empty. The
 * OK button closes the notice.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;

/**
 * Activity used for showing one time notices.
 */
public class OneTimeNoticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_one_time_notice);
		
		int layoutResId = getIntent().getIntExtra("view_layout_resource", 0);
		
		// 0 is never a valid resource id, so it stands for "no layout given".
		if(layoutResId != 0) {
			LinearLayout content = (LinearLayout)findViewById(R.id.onetimenotice_content);
			LayoutInflater inflater =  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout_* attributes on the inflated root are not applied.
			View view = inflater.inflate(layoutResId, null);
			content.addView(view);
		}
	}
	
	/**
	 * OnClick handler for button "ok"
	 * @param v OK-button
	 */
	public void onClickOkButton(View v) {
		finish();
	}

}

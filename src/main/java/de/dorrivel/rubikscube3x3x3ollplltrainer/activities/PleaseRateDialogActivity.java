/*
 * Shows the rate prompt, whose HTML text contains tappable links. "No thanks" turns the prompt off
 * through Prefs.disableRateDialog. "Remind me" resets the rate-dialog counter through Prefs. Both
 * buttons then close the dialog.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;

/**
 * The please rate dialog
 */
public class PleaseRateDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_please_rate_dialog);
		
		TextView content = (TextView)findViewById(R.id.please_rate_dialog_text);
		// Without LinkMovementMethod, the links produced by Html.fromHtml would be displayed but
		// would not respond to taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setText(Html.fromHtml(getString(R.string.please_rate_dialog_text)));
	}

	// onClick handler called from layout
	public void onClickNoThanks(View v) {
		Prefs.disableRateDialog(this);
		finish();
	}

	// onClick handler called from layout
	public void onClickRemindMe(View v) {
		Prefs.resetRateDialogCounter(this);
		finish();
	}

}

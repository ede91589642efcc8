/*
 * Overview page showing learned counts for two layer types and the number of user algorithms.
 * onCreateView binds the views and tile clicks, then posts message 1. handleMessage answers that
 * message by starting three AsyncTasks, which query progressStore in doInBackground and write
 * their results into the views in onPostExecute. Each tile starts a list screen for a result with
 * request code 1, 2 or 3, and returning from any of them posts message 1 again so the counts show
 * the changes.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.overview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.LastLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.UserAlgorithmActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.StatsPie;

public class LayerStatsFragment extends BaseFragment {
	protected TextView ollCount;
	protected TextView pllCount;
	protected TextView userAlgorithmsCount;
	protected StatsPie ollPie;
	protected StatsPie pllPie;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_list_algorithms, container, false);
		
		ollCount = (TextView)view.findViewById(R.id.view_list_oll_count);
		ollPie = (StatsPie)view.findViewById(R.id.view_list_oll_count_pie);
		pllCount = (TextView)view.findViewById(R.id.view_list_pll_count);
		pllPie = (StatsPie)view.findViewById(R.id.view_list_pll_count_pie);
		userAlgorithmsCount = (TextView)view.findViewById(R.id.view_list_user_algorithms_count);
		
		// All three tiles share the base class's animated listener, so their taps end up in
		// onViewClicked.
		view.findViewById(R.id.view_list_oll).setOnClickListener(buttonClickListener);
		view.findViewById(R.id.view_list_pll).setOnClickListener(buttonClickListener);
		view.findViewById(R.id.view_list_user_algorithms).setOnClickListener(buttonClickListener);
		// Posted only after all view fields are assigned, so the tasks' onPostExecute finds the
		// views they write to.
		handler.sendEmptyMessage(1);
		return view;		
	}
	
	// Recount after returning from any of the started list screens.
	@Override
	public void onActivityResult(int requestCode, int result, Intent data) {
		// The result code and data are ignored, so a cancelled return also triggers a recount.
		switch(requestCode) {
			case 1:
			case 2:
			case 3:
				handler.sendEmptyMessage(1);
				break;
		}
	}

	@Override
	protected void onViewClicked(View view) {
		switch(view.getId()) {
			case R.id.view_list_oll: {
				Intent intent = new Intent(getContext(), LastLayerActivity.class);
				// The same layer type string is later passed to countLearnedByGroupType, so the
				// list screen and the count refer to the same group type.
				intent.putExtra("intent_parameter_layer_type", "layer_type_oll");
				startActivityForResult(intent, 1);
				return;
			}

			case R.id.view_list_pll: {
				Intent intent = new Intent(getContext(), LastLayerActivity.class);
				intent.putExtra("intent_parameter_layer_type", "layer_type_pll");
				startActivityForResult(intent, 2);
				return;
			}

			case R.id.view_list_user_algorithms: {
				Intent intent = new Intent(getContext(), UserAlgorithmActivity.class);
				startActivityForResult(intent, 3);
				return;
			}

			default:
				return;
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		switch(message.what) {
			case 1: {
				// Each task updates only its own views, so the order in which they finish does not
				// matter.
				new OllCountTask().execute();
				new PllCountTask().execute();
				new UserAlgorithmCountTask().execute();
				return false;
			}

			default:
				return false;
		}
	}

	protected class OllCountTask extends AsyncTask<Void, Void, Integer> {
		protected Integer countOll(Void... params) {
			// Runs on the AsyncTask worker thread through doInBackground, keeping the database
			// query off the UI thread.
			return progressStore.countLearnedByGroupType("layer_type_oll");
		}

		protected void showOllCount(Integer count) {
			// For example, a count of 12 shows "12/57" and fills the pie to 12 of a maximum of 57;
			// refresh redraws it after both values are set.
			ollCount.setText(String.valueOf(count) + "/57");
			ollPie.setCurrentValue((float) count);
			ollPie.setMaxValue(57.0f);
			ollPie.refresh();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return countOll(params);
		}

		@Override
		protected void onPostExecute(Integer count) {
			showOllCount(count);
		}
	}
	
	protected class PllCountTask extends AsyncTask<Void, Void, Integer> {
		protected Integer countPll(Void... params) {
			return progressStore.countLearnedByGroupType("layer_type_pll");
		}

		protected void showPllCount(Integer count) {
			// Same pattern as the other count, with a fixed maximum of 21: a count of 5 shows
			// "5/21".
			pllCount.setText(String.valueOf(count) + "/21");
			pllPie.setCurrentValue((float) count);
			pllPie.setMaxValue(21.0f);
			pllPie.refresh();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return countPll(params);
		}

		@Override
		protected void onPostExecute(Integer count) {
			showPllCount(count);
		}
	}
	
	protected class UserAlgorithmCountTask extends AsyncTask<Void, Integer, Integer> {
		protected Integer countUserAlgorithms(Void... params) {
			return progressStore.countAlgorithms();
		}

		protected void showUserAlgorithmCount(Integer count) {
			// The user algorithm count has no maximum, so only the number is shown and no pie is
			// drawn.
			userAlgorithmsCount.setText(String.valueOf(count));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return countUserAlgorithms(params);
		}

		@Override
		protected void onPostExecute(Integer count) {
			showUserAlgorithmCount(count);
		}
	}
}

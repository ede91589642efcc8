/*
 * Shows the timer and training entries along with the number of times stored in progressStore.
 * onCreateView wires both rows and sends message 1, and handleMessage answers it by starting
 * LoadCountTask. That task calls countTimes off the main thread and writes the number into
 * timerCountView. Returning from the timer (request code 1) or the training showcase (request code
 * 2) sends message 1 again, so the count stays current.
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
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TimerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TrainingShowcaseActivity;

public class TrainingsFragment extends BaseFragment {

    /**
     * Set in onCreateView; LoadCountTask writes into it, so the task must start only after the
     * view exists, which the send at the end of onCreateView ensures.
     */
    protected TextView timerCountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_list_trainings, container, false);
        timerCountView = view.findViewById(R.id.view_list_timer_count);

        view.findViewById(R.id.view_list_timer).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.view_list_training).setOnClickListener(buttonClickListener);

        handler.sendEmptyMessage(1);
        return view;
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.view_list_timer:
                startActivityForResult(new Intent(getContext(), TimerActivity.class), 1);
                break;
            case R.id.view_list_training:
                startActivityForResult(new Intent(getContext(), TrainingShowcaseActivity.class), 2);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                new LoadCountTask().execute();
                return true;
        }

        return false;
    }

    /**
     * Only doInBackground reads progressStore; the text view is updated in onPostExecute on the
     * main thread.
     */
    protected class LoadCountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return progressStore.countTimes();
        }

        @Override
        protected void onPostExecute(Integer count) {
            showCount(count);
        }

        protected void showCount(Integer countTrainings) {
            timerCountView.setText(String.valueOf(countTrainings));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes recount whatever the result code, so times added in the timer show
        // when the user returns.
        switch (requestCode) {
            case 1:
                handler.sendEmptyMessage(1);
                break;
            case 2:
                handler.sendEmptyMessage(1);
                break;
        }
    }
}

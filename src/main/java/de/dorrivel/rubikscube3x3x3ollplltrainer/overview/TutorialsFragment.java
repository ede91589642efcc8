/*
 * Shows three tutorial rows and opens the matching tutorial activity when one is tapped.
 * onCreateView routes all three rows to buttonClickListener, and onViewClicked picks the activity
 * by view id. The activities start without a request code, so nothing reloads on return, and this
 * fragment keeps no state of its own.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.overview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.NotationActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.Tut2LookOLLPLLActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TutLastLayerThreeActivity;

public class TutorialsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_list_tutorials, container, false);

        view.findViewById(R.id.view_list_notation).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.view_list_lastlayerthree).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.view_list_2lollpll).setOnClickListener(buttonClickListener);

        return view;
    }

    @Override
    protected void onViewClicked(View view) {
        // Each id maps to exactly one activity; an id not listed here does nothing.
        switch (view.getId()) {
            case R.id.view_list_notation:
                startActivity(new Intent(getContext(), NotationActivity.class));
                break;
            case R.id.view_list_lastlayerthree:
                startActivity(new Intent(getContext(), TutLastLayerThreeActivity.class));
                break;
            case R.id.view_list_2lollpll:
                startActivity(new Intent(getContext(), Tut2LookOLLPLLActivity.class));
        }
    }
}

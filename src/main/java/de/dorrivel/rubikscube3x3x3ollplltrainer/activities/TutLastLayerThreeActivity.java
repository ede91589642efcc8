/*
 * Tutorial screen for the three-step last-layer method. It posts loading of its tutorial resource
 * through TutorialActivity's handler so that loading runs after onCreate. The drawer handler
 * defers to the base class for quick navigation, then logs two analytics events and creates the
 * last-layer shortcut for this screen.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;

public class TutLastLayerThreeActivity extends TutorialActivity implements Handler.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                loadTutorials(R.raw.tutorial_last_layer_three);
            }
        });
    }

    @Override
    public void onDrawerMenuEntrySelected(View view) {
        // Base handling runs first; only the shortcut entry is specific to this screen.
        super.onDrawerMenuEntrySelected(view);
        switch (view.getId()) {
            case R.id.action_tut_create_shortcut:
                trackEvent("TutLastLayerThree", "Create Shortcut", "Menu");
                trackEvent("Shortcut", "Create Shortcut", "TutLastLayerThree");
                ShortcutHelper.createLastLayerThreeShortcut(this);
                break;
        }
    }
}

/*
 * Tutorial screen for the two-look OLL/PLL method. On creation it shows a first-run notice once,
 * keyed by its preference name, then posts loading of the two-look tutorial resource through
 * TutorialActivity. Drawer entries go to the base handler first; the create-shortcut entry then
 * logs two analytics events and adds the two-look shortcut.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Notices;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;

public class Tut2LookOLLPLLActivity extends TutorialActivity implements Handler.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Notices.showOneTimeNotice(this, "tutorial_first_run_tutorial_2_look", R.layout.one_time_notice_tutorial_first_run_2_look);

        // Loading is posted, so it runs after onCreate returns rather than inside it.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                loadTutorials(R.raw.tutorial_2look_oll_pll);
            }
        });
    }

    @Override
    public void onDrawerMenuEntrySelected(View view) {
        // super handles the quick-navigation ids first, so only this screen's own entry is matched
        // below.
        super.onDrawerMenuEntrySelected(view);
        switch (view.getId()) {
            case R.id.action_tut_create_shortcut:
                trackEvent("Tut2LookOLLPLL", "Create Shortcut", "Menu");
                trackEvent("Shortcut", "Create Shortcut", "Tut2LookOLLPLL");
                ShortcutHelper.createTwoLookShortcut(this);
                break;
        }
    }
}

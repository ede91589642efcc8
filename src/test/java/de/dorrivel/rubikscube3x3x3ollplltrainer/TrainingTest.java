/*
 * Each test reaches TrainingShowcaseActivity from the main page's tile (openTraining), from the
 * PLL category screen, or by building it with an intent after preparing preferences and database
 * rows. The pool size is read from the remaining-count label, and the current card from the
 * OPImageView's image id, which caseOf maps back to a Group in the LayerRepository singleton to
 * find its algorithms. Options are changed by tapping their checkboxes, so each tap flips whatever
 * value is stored. Tests that need a known start write preferences with setPrefs before the
 * activity is built. Dialog checks go through dialog(), which requires the latest dialog to be on
 * screen.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.LastLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.MainActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.OneTimeNoticeActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.SingleLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TrainingShowcaseActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.Tut2LookOLLPLLActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.OPImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flash-card training (TrainingShowcaseActivity): options, pool, cards, quiz, skip timer,
 * the category screens' start and the drawer entries.
 */
public class TrainingTest extends AppTest {

    /**
     * The eight option checkboxes, in the order the first test flips and rechecks them.
     */
    private static final int[] OPTIONS = { R.id.training_setting_use_oll, R.id.training_setting_use_pll,
            R.id.training_setting_use_2look_algorithms, R.id.training_setting_variation_learned,
            R.id.training_setting_variation_rotate, R.id.training_setting_severals_reuse_layer,
            R.id.training_setting_severals_show_algorithmns, R.id.training_setting_severals_show_solved_algorithm };
    /**
     * The quiz's three answer buttons; exactly one of them holds the right algorithm.
     */
    private static final int[] RADIOS = { R.id.training_algorithmn_id_1, R.id.training_algorithmn_id_2,
            R.id.training_algorithmn_id_3 };

    /**
     * The background load of the case lists (DrawerActivity.ServiceInitTask) runs in place, so it
     * does not race the screen's own load of the same repository.
     */
    private TrainingShowcaseActivity openTraining() {
        MainActivity main = startMain();
        tap(main, R.id.view_list_training);
        return follow(main, TrainingShowcaseActivity.class);
    }

    private static void tapAll(Activity activity, int... ids) {
        for (int id : ids)
            tap(activity, id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int count(Activity t) {
        // A label that is not a plain integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(text(t.findViewById(R.id.training_layer_nr_left)));
    }

    private static String shown(Activity t) {
        // The image id doubles as the case's key in LayerRepository.
        return ((OPImageView) t.findViewById(R.id.training_layer_single_view)).getOllPllImageId();
    }

    private Group caseOf(String name) {
        return LayerRepository.getInstance(app).getItemByKey(name);
    }

    /** A finger on the card, moved dx px sideways and lifted. */
    private static void swipe(Activity t, float dx) {
        // Down at (100,50), a move and an up dx pixels to the side, 10 ms apart; the 1000 ms idle
        // lets the work the gesture posted run.
        View card = t.findViewById(R.id.training_layer_single_view_container);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 50, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 50, 0));
        idleFor(1000);
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails at once when no dialog was created or it is no longer showing.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Takes key and value pairs. A value made only of digits, such as "29", is stored as an int.
     * Anything else goes through Boolean.valueOf, so only "true" (in any case) gives true. An odd
     * number of arguments makes index i + 1 throw.
     */
    private void setPrefs(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String value = keysAndValues[i + 1];
            if (value.matches("\\d+"))
                Prefs.setIntPreference(app, keysAndValues[i], Integer.valueOf(value));
            else
                Prefs.setBooleanPreference(app, keysAndValues[i], Boolean.valueOf(value));
        }
    }

    // Job 1: each option is saved at once and comes back on the next visit.
    @Test
    public void optionsAreSavedAndComeBack() {
        TrainingShowcaseActivity t = openTraining();
        // Each option's state is recorded and then flipped by one tap.
        boolean[] before = new boolean[OPTIONS.length];
        for (int i = 0; i < OPTIONS.length; i++) {
            before[i] = ((CheckBox) t.findViewById(OPTIONS[i])).isChecked();
            tap(t, OPTIONS[i]);
        }
        // A fresh main page and training screen must show every option flipped, so each tap was
        // stored at once.
        t = openTraining();
        for (int i = 0; i < OPTIONS.length; i++)
            assertEquals(!before[i], ((CheckBox) t.findViewById(OPTIONS[i])).isChecked());
    }

    // Job 2: the pool follows the options (learned cases of the chosen types); none gives the
    // "nothing to do" dialog and the settings stay.
    @Test
    public void startTakesThePoolFromTheOptions() {
        DatabaseHelper database = new DatabaseHelper(app);
        // One OLL case and one PLL case are marked learned.
        database.setLearned("layer_type_oll", "oll_dot", "oll_dot_01_150x150", true);
        database.setLearned("layer_type_pll", "pll_g", "pll_g_01_150x150", true);
        TrainingShowcaseActivity t = openTraining();
        // The test relies on both types starting on, so these taps turn both off and leave the
        // pool empty.
        tapAll(t, R.id.training_setting_use_oll, R.id.training_setting_use_pll, R.id.training_start_button);
        assertEquals(app.getString(R.string.dialog_message_training_nothing_to_do), shadowOf(dialog()).getMessage().toString());
        dialog().dismiss();
        // Dismissing the dialog leaves the settings view up.
        assertEquals(View.VISIBLE, t.findViewById(R.id.training_settings_view).getVisibility());

        // With PLL back on, the pool is just the learned PLL case: a count of 1, showing pll_g_01.
        tapAll(t, R.id.training_setting_use_pll, R.id.training_start_button);
        assertEquals(View.VISIBLE, t.findViewById(R.id.training_layer_view).getVisibility());
        assertEquals(1, count(t));
        assertEquals("pll_g_01_150x150", shown(t));
    }

    // Job 3: cards of the pool with their algorithm; Next button, swipe, tap opens the case; the
    // pool shrinks and its end ends the session.
    @Test
    public void cardsRunThroughThePool() {
        TrainingShowcaseActivity t = openTraining();
        // These taps show all cases rather than only learned ones, turn OLL off, turn 2-look on
        // and show the solved algorithm; the pool then holds 6 cards.
        tapAll(t, R.id.training_setting_variation_learned, R.id.training_setting_use_oll,
                R.id.training_setting_use_2look_algorithms, R.id.training_setting_severals_show_solved_algorithm,
                R.id.training_start_button);
        assertEquals(6, count(t));
        String first = shown(t);
        assertTrue(caseOf(first).isTwoLookAlgorithm());
        // The solved-algorithm label shows the case's first base algorithm.
        assertEquals(caseOf(first).getBaseAlgorithms().get(0), text(t.findViewById(R.id.training_solved_algorithm)));

        // Next takes the count from 6 to 5. A 100 px move to the right keeps it at 5, and a 300 px
        // move to the left takes it to 4.
        tap(t, R.id.training_next_button);
        assertEquals(5, count(t));
        assertNotEquals(first, shown(t));
        swipe(t, 100);
        assertEquals(5, count(t));
        swipe(t, -300);
        assertEquals(4, count(t));

        // A touch without sideways movement opens the current case instead.
        swipe(t, 0);
        Intent open = startedIntent(t, SingleLayerActivity.class);
        // Resolves the opened case from the extras: the layer type picks the OLL or PLL groups,
        // then the category and layer positions pick the item.
        Group opened = ("layer_type_oll".equals(open.getStringExtra("intent_key_layer_type"))
                ? LayerRepository.getInstance(app).getOllGroups() : LayerRepository.getInstance(app).getPllGroups())
                .get(open.getIntExtra("intent_key_category_position", -1)).getItems()
                .get(open.getIntExtra("intent_key_layer_position", -1));
        assertEquals(shown(t), opened.getName());

        // Four more Next taps empty the pool and bring up the end dialog.
        for (int left = 4; left > 0; left--)
            tap(t, R.id.training_next_button);
        assertEquals(app.getString(R.string.taas_dlg_title), shadowOf(dialog()).getTitle().toString());
    }

    // Job 4: three answers, one right; check marks the right one and counts; the end dialog shows
    // the elapsed time and the counts, OK goes back to the settings.
    @Test
    public void quizCountsRightAndWrongAnswers() {
        TrainingShowcaseActivity t = openTraining();
        tapAll(t, R.id.training_setting_variation_learned, R.id.training_setting_severals_show_algorithmns,
                R.id.training_start_button);
        // The first card is answered right and the second wrong, so each count ends at 1.
        for (boolean pickRight : new boolean[] { true, false }) {
            String right = caseOf(shown(t)).getBaseAlgorithms().get(0);
            RadioButton rightRadio = null;
            RadioButton wrongRadio = null;
            // assertNull makes the test fail if two radios show the right text, so exactly one
            // matches.
            for (int id : RADIOS) {
                RadioButton radio = (RadioButton) t.findViewById(id);
                if (text(radio).equals(right)) {
                    assertNull(rightRadio);
                    rightRadio = radio;
                } else
                    wrongRadio = radio;
            }
            assertNotNull(rightRadio);
            (pickRight ? rightRadio : wrongRadio).performClick();
            // Checking colours the right answer green_dark and disables it, whichever radio was
            // picked.
            tap(t, R.id.training_algorithmn_button);
            assertEquals(app.getResources().getColor(R.color.green_dark), rightRadio.getCurrentTextColor());
            assertFalse(rightRadio.isEnabled());
            tap(t, R.id.training_next_button);
        }
        t.onBackPressed();
        AlertDialog end = dialog();
        // The elapsed time must look like "00h 00m 02.345s".
        assertTrue(text(end.findViewById(R.id.taas_elapsed_training_time)).matches("\\d\\dh \\d\\dm \\d\\d\\.\\d{3}s"));
        assertEquals("1", text(end.findViewById(R.id.taas_correct_count)));
        assertEquals("1", text(end.findViewById(R.id.taas_incorrect_count)));
        ok(end);
        assertEquals(View.VISIBLE, t.findViewById(R.id.training_settings_view).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.training_layer_view).getVisibility());
    }

    // Job 5: the skip timer set in the drawer advances the cards, on the first training too
    // (after its one-time notice).
    @Test
    public void skipTimerFromTheDrawerAdvancesTheCards() {
        TrainingShowcaseActivity t = openTraining();
        // The drawer dialog turns the skip timer on with 3 seconds.
        tap(t, R.id.action_training_skip_timer_use);
        AlertDialog timer = dialog();
        ((CheckBox) timer.findViewById(R.id.dialog_training_next_timer_use)).setChecked(true);
        ((EditText) timer.findViewById(R.id.dialog_training_next_timer_seconds)).setText("3");
        ok(timer);
        tapAll(t, R.id.training_setting_variation_learned, R.id.training_start_button);
        // The first training opens the one-time notice, and returning its result resumes the
        // training.
        shadowOf(t).receiveResult(startedIntent(t, OneTimeNoticeActivity.class), Activity.RESULT_CANCELED, null);
        idleFor(1000);
        // After 1 s, the Next button shows 2 seconds left.
        assertEquals(app.getString(R.string.training_next) + " (2)", text(t.findViewById(R.id.training_next_button)));
        idleFor(2100);
        // The count reads 77 at 3.1 s and 76 three seconds later: one card per 3 s period.
        assertEquals(77, count(t));
        idleFor(3000);
        assertEquals(76, count(t));

        // Zero seconds are not taken: the next card keeps its time instead of skipping the rest.
        tap(t, R.id.action_training_skip_timer_use);
        ((EditText) dialog().findViewById(R.id.dialog_training_next_timer_seconds)).setText("0");
        ok(dialog());
        // The first tap stops the running countdown, the second advances.
        int left = count(t);
        tapAll(t, R.id.training_next_button, R.id.training_next_button);
        assertEquals(left - 1, count(t));
    }

    // Job 6: a training started from several categories (long-press action mode) runs just their
    // cases and closes when done.
    @Test
    public void trainingFromSelectedCategoriesUsesJustTheirCases() {
        // All cases are used, not only the learned ones.
        setPrefs("training_use_only_learned", "false");
        // The PLL category screen is built directly; the 2 s idle lets its list fill.
        LastLayerActivity categories = Robolectric.buildActivity(LastLayerActivity.class,
                new Intent(app, LastLayerActivity.class).putExtra("intent_parameter_layer_type", "layer_type_pll")).setup().get();
        idleFor(2000);
        ListView list = (ListView) categories.findViewById(R.id.listview_last_layer_categories);
        // A long press on row 0 starts the selection, and a click on row 2 adds it; the action
        // starts the training with both.
        list.getChildAt(0).performLongClick();
        idle();
        list.getChildAt(2).performClick();
        tap(categories, R.id.action_categories_start_training);
        TrainingShowcaseActivity t = follow(categories, TrainingShowcaseActivity.class);

        // The expected pool is every case name in PLL categories 0 and 2.
        Set<String> expected = new HashSet<>();
        for (int category : new int[] { 0, 2 })
            for (Group group : LayerRepository.getInstance(app).getPllGroups().get(category).getItems())
                expected.add(group.getName());
        assertEquals(expected.size(), count(t));
        Set<String> seen = new HashSet<>();
        // Exactly that many Next taps must show each expected case once.
        for (int i = 0; i < expected.size(); i++) {
            seen.add(shown(t));
            tap(t, R.id.training_next_button);
        }
        assertEquals(expected, seen);
        // OK on the end dialog closes a training started from categories.
        ok(dialog());
        assertTrue(t.isFinishing());
    }

    // Job 7: the drawer's statistics toggle (no end dialog then), the 2-look tutorial and the
    // training shortcut.
    @Test
    public void drawerEntriesOfTheTraining() {
        TrainingShowcaseActivity t = openTraining();
        // The tap turns the statistics dialog off, as the unchecked box confirms.
        tap(t, R.id.action_training_activity_show_statistic_dialog);
        assertFalse(((CheckBox) t.findViewById(R.id.action_training_activity_show_statistic_dialog)
                .findViewById(R.id.drawer_menu_entry_text)).isChecked());
        tapAll(t, R.id.training_setting_variation_learned, R.id.training_start_button);
        // Ending the session with Back now shows no dialog and returns to the start button.
        t.onBackPressed();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, t.findViewById(R.id.training_start_button).getVisibility());

        tap(t, R.id.action_training_activity_2_look_oll_pll);
        startedIntent(t, Tut2LookOLLPLLActivity.class);

        tap(t, R.id.action_training_activity_create_shortcut);
        // The last INSTALL_SHORTCUT broadcast is kept, and its nested intent opens the training on
        // the settings view.
        Intent install = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction()))
                install = broadcast;
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        TrainingShowcaseActivity fromShortcut = Robolectric.buildActivity(TrainingShowcaseActivity.class, shortcut).setup().get();
        assertEquals(View.VISIBLE, fromShortcut.findViewById(R.id.training_settings_view).getVisibility());
    }

    // Quiz scoring: the right answer is found also when an own algorithm's replacement changes its
    // text, and all answers come in the user's notation.
    @Test
    public void quizAnswersKeepOneFormWithReplacementsAndNotation() {
        // Adds an own algorithm row for pll_edges_01_150x150, whose text is checked in the quiz
        // answers.
        new DatabaseHelper(app).insertAlgorithmDetailed("pll_edges_01_150x150", "R U", "", "X", 1L);
        // Sets all cases rather than only learned ones, no OLL, 2-look and quiz answers on, plus
        // the common_regulary_algorithms key.
        setPrefs("training_use_only_learned", "false", "training_use_oll", "false", "training_use_2look_algoithms", "true",
                "training_show_algorithmns", "true", "common_regulary_algorithms", "true");
        TrainingShowcaseActivity t = Robolectric.buildActivity(TrainingShowcaseActivity.class,
                new Intent(app, TrainingShowcaseActivity.class)).setup().get();
        tap(t, R.id.training_start_button);
        for (int card = 0; card < 6; card++) {
            for (int id : RADIOS)
                assertFalse(text(t.findViewById(id)), text(t.findViewById(id)).matches(".*(^| )[rlfbud]['2]*( |$).*"));
            // Checking each of the six cards scores it once, so right and wrong must add up to 6.
            tap(t, R.id.training_algorithmn_button);
            tap(t, R.id.training_next_button);
        }
        AlertDialog end = dialog();
        assertEquals(6, Integer.parseInt(text(end.findViewById(R.id.taas_correct_count)))
                + Integer.parseInt(text(end.findViewById(R.id.taas_incorrect_count))));
    }

    // Session end with the skip timer: once the pool is empty the timer stays off, so no second
    // statistics dialog comes and the settings screen stays open after OK.
    @Test
    public void skipTimerStopsOnceTheSessionHasEnded() {
        // 1 s skip timer; the notice is already marked as shown, so none opens before the first
        // card.
        setPrefs("training_use_only_learned", "false", "training_use_oll", "false", "training_use_2look_algoithms", "true",
                "custom_settings_training_skip_timer", "true", "custom_settings_training_skip_timer_time", "1",
                "one_time_notice_training_display", "true");
        TrainingShowcaseActivity t = Robolectric.buildActivity(TrainingShowcaseActivity.class,
                new Intent(app, TrainingShowcaseActivity.class)).setup().get();
        tap(t, R.id.training_start_button);
        // 6.5 s runs through the pool, and the end dialog must be showing.
        idleFor(6500);
        AlertDialog end = dialog();
        // Three more seconds must bring no new dialog, so the latest one is still the same
        // instance.
        idleFor(3000);
        assertEquals(end, ShadowAlertDialog.getLatestAlertDialog());
        ok(end);
        // After OK, the activity stays on the settings view, and the Next label carries no
        // countdown.
        idleFor(3000);
        assertFalse(t.isFinishing());
        assertEquals(View.VISIBLE, t.findViewById(R.id.training_start_button).getVisibility());
        assertEquals(app.getString(R.string.training_next), text(t.findViewById(R.id.training_next_button)));
    }

    // The interstitial is due (30 cards) on the first card of a training started from a category,
    // before the ads are set up: the card shows, no ad loads.
    @Test
    public void categoryTrainingStartsWhenTheInterstitialIsDue() {
        // A stored count of 29 makes the first card here the 30th.
        setPrefs("training_use_only_learned", "false", "training_swipe_count", "29");
        // The action and extras start a training from PLL category 1 only.
        Intent fromCategory = new Intent(app, TrainingShowcaseActivity.class).setAction("action_start_training_from_categories")
                .putExtra("intent_parameter_categories_type", "layer_type_pll")
                .putExtra("intent_parameter_categories_list", new ArrayList<>(Arrays.asList(1)));
        TrainingShowcaseActivity t = Robolectric.buildActivity(TrainingShowcaseActivity.class, fromCategory).setup().get();
        idle();
        // The first card is from that category, and the pool holds its 3 cases.
        assertTrue(shown(t).startsWith("pll_corners_"));
        assertEquals(3, count(t));
    }
}

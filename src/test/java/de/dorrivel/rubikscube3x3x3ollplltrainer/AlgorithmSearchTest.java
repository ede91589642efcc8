/*
 * Drives the algorithm search screen through Robolectric, from the main page's search tile to the
 * results list and on to a case screen. Cells are toggled by their "RC" view tags, Search is
 * tapped, and rows are read back through the list's adapter. Some tests seed shared state first: a
 * case's saved rotation or the minimum percentage, both in Prefs. One test calls the search
 * service directly with an int grid, without any screen. Each test starts from the empty
 * singletons and bound store that the base class sets up.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.AlgorithmSearchActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.SingleLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.ScoredPattern;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.AlgorithmSearch;

import static org.junit.Assert.assertEquals;

/**
 * The algorithm search, opened from the favourites page's search tile: the grid, the results, the
 * minimum percentage from the drawer.
 */
public class AlgorithmSearchTest extends AppTest {
    /** The T shape as the left column and the middle row. */
    private static final String[] T_TURNED = {"00", "10", "20", "11", "12"};

    /**
     * Starts the main page, taps the search tile, then builds the activity from the intent the tap
     * queued, so the search screen gets the same extras the app sends.
     */
    private AlgorithmSearchActivity openSearch() {
        Activity main = startMain();
        tap(main, R.id.view_list_algorithm_search);
        return follow(main, AlgorithmSearchActivity.class);
    }

    /** Toggles the given cells ("RC" tags), taps Search and returns the results list. */
    private static ListView search(Activity search, String... cells) {
        // Each click flips one cell, so passing a cell that is already set clears it; tags are row
        // then column, e.g. "12" is row 1, column 2.
        for (String cell : cells) {
            search.findViewById(R.id.algorithm_button_main_container).findViewWithTag(cell).performClick();
        }
        // Search is found by its visible text rather than by an id.
        button(search, R.string.algorithm_search_search).performClick();
        // The search's results are posted to the main looper, so two seconds of looper time must
        // pass before the list is read.
        idleFor(2000);
        return search.findViewById(R.id.algorithmsearch_results);
    }

    /**
     * Matches views whose text equals the string resource; with no match, get(0) throws
     * IndexOutOfBoundsException and the test fails there.
     */
    private static View button(Activity activity, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A result row as "case group percents [turned]". */
    private static String row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter inflate a fresh row, so nothing left
        // over from an earlier row leaks into the result.
        View row = list.getAdapter().getView(position, null, list);
        // The case id comes from the row's tag, not from a TextView; "turned" is added only while
        // the rotated marker is VISIBLE, so a GONE or INVISIBLE marker reads the same.
        return row.getTag(R.id.tag_algorithm_id) + " " + text(row, R.id.algorithm_search_item_groupname) + " "
                + text(row, R.id.algorithm_search_item_percents)
                + (row.findViewById(R.id.algorithm_search_item_rotated).getVisibility() == View.VISIBLE ? " turned" : "");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The turned T pattern scores 100 % against the T-shape case only after a turn, which is why
     * row 0 carries "turned".
     */
    @Test
    public void searchListsMatchesOpensACaseAndKeepsTheGridForBack() {
        AlgorithmSearchActivity search = openSearch();
        ListView results = search(search, T_TURNED);
        assertEquals(6, results.getAdapter().getCount());
        assertEquals("oll_t_shape_01_150x150 T-shape 100 % turned", row(results, 0));
        assertEquals("oll_knight_move_01_150x150 Knight move  88 %", row(results, 2));

        // A tap on a result row opens that case's screen; the extras name OLL, category 9 and case
        // 0, the same keys the case list sends.
        results.getAdapter().getView(0, null, results).performClick();
        idleFor(2000);
        Intent open = startedIntent(search, SingleLayerActivity.class);
        assertEquals("layer_type_oll", open.getStringExtra("intent_key_layer_type"));
        assertEquals(9, open.getIntExtra("intent_key_category_position", -1));
        assertEquals(0, open.getIntExtra("intent_key_layer_position", -1));

        // The first back press returns from the results to the grid with its cells still set, so a
        // search with no new toggles finds the same 6 matches.
        search.onBackPressed();
        idleFor(1000);
        assertEquals(View.VISIBLE, search.findViewById(R.id.algorithmsearch_search).getVisibility());
        assertEquals(6, search(search).getAdapter().getCount());

        // The second back press leaves the results again, so the reset button is on screen to
        // clear the grid.
        search.onBackPressed();
        idleFor(1000);
        button(search, R.string.algorithm_search_reset).performClick();
        // With all nine cells set, no case reaches the minimum, so the empty text shows and the
        // same ListView instance from the first search is hidden.
        search(search, "00", "01", "02", "10", "11", "12", "20", "21", "22");
        assertEquals(View.VISIBLE, search.findViewById(R.id.algorithmsearch_no_results).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void minimumPercentFromTheDrawerAppliesToTheNextSearch() {
        AlgorithmSearchActivity search = openSearch();
        tap(search, R.id.action_algosearch_set_min_percents);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = dialog.findViewById(R.id.dialog_simple_entry_decimal_slider_value);
        assertEquals(80, bar.getProgress());
        bar.setProgress(97);
        assertEquals("90 %", text(dialog.getWindow().getDecorView(), R.id.dialog_simple_entry_decimal_slider_value_final));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(90f, Prefs.getPreferences(app).getFloat("max_percents_to_reach_on_algorithm_search", 0), 0);

        // With the minimum raised to 90, the same turned T that gave 6 rows gives only 2.
        ListView results = search(search, T_TURNED);
        assertEquals(2, results.getAdapter().getCount());
    }

    @Test
    public void aTurnScoresOnlyWhenItBeatsTheUnturnedGrid() {
        // The cross is the same after every turn: its matches are not marked as turned.
        ArrayList<String> found = new ArrayList<>();
        // Rows of the int grid are top to bottom, and 1 marks a set cell, so this is the
        // plus-shaped cross.
        for (ScoredPattern match : AlgorithmSearch.getInstance(app).search(new int[][]{{0, 1, 0}, {1, 1, 1}, {0, 1, 0}})) {
            found.add(match.pattern.name + " " + match.score + (match.mirrored ? " turned" : ""));
        }
        // The cross looks the same after each quarter turn, so no turn can beat the unturned score
        // and no match is marked as turned; scores are compared as floats, e.g. 88.0.
        assertEquals("[oll_cross_01_150x150 100.0, oll_cross_02_150x150 100.0, oll_cross_06_150x150 88.0, oll_cross_07_150x150 88.0]", found.toString());
    }

    @Test
    public void aRecycledRowShowsItsOwnCaseUnturned() {
        Prefs.setIntPreference(app, "single_layer_rotation_oll_t_shape_01_150x150", 90);
        ListView results = search(openSearch(), T_TURNED);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals(90f, row.findViewById(R.id.algorithm_search_item_image).getRotation(), 0);
        row = results.getAdapter().getView(1, row, results);
        assertEquals("oll_t_shape_02_150x150", row.getTag(R.id.tag_algorithm_id));
        assertEquals(0f, row.findViewById(R.id.algorithm_search_item_image).getRotation(), 0);
    }
}

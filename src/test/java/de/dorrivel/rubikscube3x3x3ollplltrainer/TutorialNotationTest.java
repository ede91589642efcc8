/*
 * Drives the app through Robolectric from the main screen's tutorials tab and checks the notation
 * list, the two tutorial card lists, the case screens that card images open, and each screen's
 * shortcut broadcast and one-time notice. Each test starts a main screen, taps a tab and a tile,
 * and takes the screen that the tap started. The helpers below wrap that path and read view texts
 * and the notice layouts a screen has started. The idle calls between actions let queued work,
 * such as a dialog or a delayed launch, happen before the checks run.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.AlgorithmSearchActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.LastLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.NotationActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.SingleLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.Tut2LookOLLPLLActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TutLastLayerThreeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tutorials page's notation reference and two tutorials, and the shortcuts and one-time
 * notices of these screens and the search.
 */
public class TutorialNotationTest extends AppTest {

    /**
     * Starts a new main screen on every call, so a test that opens two tutorials works on two
     * separate main screens. It returns the screen that the tile's tap started, cast to the class
     * given as screen.
     */
    private <T extends Activity> T openFromTutorialsPage(int tileId, Class<T> screen) {
        Activity main = startMain();
        tap(main, R.id.tab_tutorials);
        tap(main, tileId);
        return follow(main, screen);
    }

    /**
     * Casts the found view, so it throws ClassCastException if id is not a TextView and
     * NullPointerException if the view has no child with that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The layouts of the one-time notices started since the last look. */
    private static List<Integer> noticesStarted(Activity any) {
        List<Integer> layouts = new ArrayList<>();
        // getNextStartedActivity removes each intent as it returns it, so this loop drains the
        // queue. A second call straight after returns an empty list, and any other intents started
        // in between are used up too.
        for (Intent started; (started = shadowOf(any).getNextStartedActivity()) != null; ) {
            // A started intent without the extra adds 0. That is why the shortcut test skips the
            // notice check for rows whose expected layout is 0.
            layouts.add(started.getIntExtra("view_layout_resource", 0));
        }
        return layouts;
    }

    @Test
    public void notationListsEveryMoveWithImageAndDescription() {
        NotationActivity notation = openFromTutorialsPage(R.id.view_list_notation, NotationActivity.class);
        ListView list = notation.findViewById(R.id.notation_layout_view_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(37, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the check does not depend on
        // which rows the list has laid out.
        View row = list.getAdapter().getView(10, null, list);
        assertEquals("R'", text(row, R.id.notation_notation));
        assertEquals("Right face a quarter turn counter-clockwise", text(row, R.id.notation_text));
        // getCreatedFromResId is the shadow's record of the resource the drawable was loaded from,
        // so the row's image is compared by resource id.
        assertEquals(R.drawable.notation_ri, shadowOf(((ImageView) row.findViewById(R.id.notation_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tutorialCardsShowTheMovesAndOpenTheCase() {
        Tut2LookOLLPLLActivity twoLook = openFromTutorialsPage(R.id.view_list_2lollpll, Tut2LookOLLPLLActivity.class);
        ListView cards = twoLook.findViewById(R.id.tut_items_listview);
        assertEquals(22, cards.getAdapter().getCount());
        // getChildAt counts only laid-out rows, so index 2 is the third card only while the list
        // sits at its top.
        View dot = cards.getChildAt(2);
        assertEquals("F ( R U R' U' ) F' f ( R U R' U' ) f'", text(dot, R.id.tut_list_item_algorithm));

        dot.findViewById(R.id.tut_list_item_algorithm).performClick();
        idle();
        AlertDialog moves = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(moves.isShowing());
        assertEquals("F ( R U R' U' ) F' f ( R U R' U' ) f'", text(moves.getWindow().getDecorView(), R.id.algorithmn_notation_algorithmn));

        dot.findViewById(R.id.tut_list_item_image).performClick();
        // The launch is looked for only after idling 2000 ms, so a launch delayed by up to that
        // long is still seen.
        idleFor(2000);
        Intent open = startedIntent(twoLook, SingleLayerActivity.class);
        assertEquals("layer_type_oll", open.getStringExtra("intent_key_layer_type"));
        // The -1 defaults make a missing extra fail the check instead of passing as 0. The card
        // expects OLL category 0, case 1.
        assertEquals(0, open.getIntExtra("intent_key_category_position", -1));
        assertEquals(1, open.getIntExtra("intent_key_layer_position", -1));

        TutLastLayerThreeActivity threeLooks = openFromTutorialsPage(R.id.view_list_lastlayerthree, TutLastLayerThreeActivity.class);
        cards = threeLooks.findViewById(R.id.tut_items_listview);
        assertEquals(41, cards.getAdapter().getCount());
        assertEquals("Last layer in three looks", text(cards.getChildAt(0), R.id.tut_list_item_title));
    }

    @Test
    public void pllCardsFindTheirCaseAfterOnlyTheOllListWasLoaded() {
        // On a device the lists' preload runs in the background; here it has not run yet.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The executor installed just above drops every task, so no background preload runs. Only
        // opening the OLL list has loaded case data, and the PLL card must still find its case.
        Activity main = startMain();
        tap(main, R.id.view_list_oll);
        follow(main, LastLayerActivity.class);
        tap(main, R.id.tab_tutorials);
        tap(main, R.id.view_list_2lollpll);
        Tut2LookOLLPLLActivity twoLook = follow(main, Tut2LookOLLPLLActivity.class);
        ListView cards = twoLook.findViewById(R.id.tut_items_listview);
        // Card 14 is built through getView outside the laid-out rows. It carries a PLL algorithm
        // and must open PLL category 2, case 0.
        View tPerm = cards.getAdapter().getView(14, null, cards);
        assertEquals("( R U R' U' ) R' F R2 U' R' U' R U R' F'", text(tPerm, R.id.tut_list_item_algorithm));

        tPerm.findViewById(R.id.tut_list_item_image).performClick();
        idleFor(2000);
        Intent open = startedIntent(twoLook, SingleLayerActivity.class);
        assertEquals("layer_type_pll", open.getStringExtra("intent_key_layer_type"));
        assertEquals(2, open.getIntExtra("intent_key_category_position", -1));
        assertEquals(0, open.getIntExtra("intent_key_layer_position", -1));
    }

    @Test
    public void eachScreenMakesItsShortcutAndShowsItsNoticeOnlyOnce() {
        // Each row holds the tile on the tutorials page, the screen class, the shortcut menu
        // action, the expected shortcut name string, and the one-time notice layout, or 0 where no
        // notice is checked.
        Object[][] screens = {
                {R.id.view_list_algorithm_search, AlgorithmSearchActivity.class, R.id.action_algosearch_create_shortcut,
                        R.string.title_activity_algorithm_search, R.layout.one_time_notice_algorithm_search},
                {R.id.view_list_notation, NotationActivity.class, R.id.action_notation_create_shortcut, R.string.text_notation_title, 0},
                {R.id.view_list_lastlayerthree, TutLastLayerThreeActivity.class, R.id.action_tut_create_shortcut,
                        R.string.title_activity_last_layer_three, 0},
                {R.id.view_list_2lollpll, Tut2LookOLLPLLActivity.class, R.id.action_tut_create_shortcut, R.string.text_2l_oll_pll,
                        R.layout.one_time_notice_tutorial_first_run_2_look}};
        Activity main = startMain();
        for (Object[] s : screens) {
            Class<? extends Activity> screenClass = (Class<? extends Activity>) s[1];
            tap(main, (int) s[0]);
            // The screen is not followed here. Its intent is built into an activity twice below,
            // so the second build sees whatever the first one stored.
            Intent intent = startedIntent(main, screenClass);
            Activity screen = null;
            // The notice must be started on the first opening (open == 0) and not on the second.
            for (int open = 0; open < 2; open++) {
                screen = Robolectric.buildActivity(screenClass, intent).setup().get();
                idle();
                if ((int) s[4] != 0) {
                    assertEquals(open == 0, noticesStarted(screen).contains((int) s[4]));
                }
            }
            // The shortcut is requested from the second opening, which is the last one built.
            tap(screen, (int) s[2]);
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            // Only the newest broadcast is read, because earlier rows leave their own install
            // broadcasts in the list.
            Intent install = broadcasts.get(broadcasts.size() - 1);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals(app.getString((int) s[3]), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertNotNull(shortcut);
            assertEquals(screenClass.getName(), shortcut.getComponent().getClassName());
            // Returns to the tutorials tab so that the next row's tile can be tapped on the same
            // main screen.
            tap(main, R.id.tab_tutorials);
        }
    }
}

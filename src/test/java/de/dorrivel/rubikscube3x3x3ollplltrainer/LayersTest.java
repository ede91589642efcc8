/*
 * Drives the OLL and PLL screens through Robolectric: the category and case lists, the single case
 * screen with its 2-look strip, turning and colour trials, own algorithms, and the favourites
 * page. Most tests seed state through DatabaseHelper or Prefs, open a screen either from the main
 * page or by building the intent the app sends, then act through the helpers. Those helpers find
 * views by id, text or tag, answer the latest dialog and read started intents and broadcasts.
 * Returning to the main page is simulated by finishing the child activity and passing its intent
 * back through receiveResult, which is what makes the page refresh. The base class resets the
 * app's singletons before each test, and tests call it again to simulate a restart.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.AddAlgorithmnActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.LastLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.MainActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.OneTimeNoticeActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ShopActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.SingleLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TrainingShowcaseActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OLL and PLL: category and case lists, the single case screen and the favourites page.
 */
public class LayersTest extends AppTest {
    /**
     * The third dot case, opened by openOll(0, 2) since case positions start at 0.
     */
    static final String DOT_3 = "oll_dot_03_150x150";

    // --- helpers ---

    static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if it is missing.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The views under root with this id (id 0: all TextViews). */
    static List<View> all(View root, int id) {
        // Walks the tree depth first, root before children, so the list follows layout order; the
        // root itself is included when it matches.
        List<View> found = new ArrayList<>();
        // With id 0, any TextView subclass, e.g. a Button, matches too.
        if (id == 0 ? root instanceof TextView : root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    /**
     * Every view found must be a TextView, or the cast throws.
     */
    static List<String> texts(View root, int id) {
        List<String> result = new ArrayList<>();
        for (View v : all(root, id)) result.add(((TextView) v).getText().toString());
        return result;
    }

    static View editButton(Activity a, int index) {
        // Index 0 is the first edit button in layout order, i.e. the top algorithm row.
        return all(a.findViewById(R.id.single_layer_algorithms_linear_layout), R.id.single_layer_algorithmn_edit_button).get(index);
    }

    /** The classes of all activities started so far (and not yet taken). */
    static String started(Activity a) {
        // Drains the whole queue of started intents, so a later startedIntent call no longer sees
        // any of them.
        StringBuilder names = new StringBuilder();
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity())
            names.append(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName()).append(' ');
        return names.toString();
    }

    static View category(Activity a, int position) {
        // getChildAt counts visible children, not adapter positions; the two agree only while the
        // list is scrolled to its top.
        return ((ListView) a.findViewById(R.id.listview_last_layer_categories)).getChildAt(position);
    }

    static View caseRow(Activity a, int position) {
        return ((ListView) a.findViewById(R.id.listview_last_layer_list)).getChildAt(position);
    }

    static String message() {
        // Reads the latest AlertDialog; with no dialog shown yet, shadowOf gets null and the call
        // fails.
        return shadowOf(dialog()).getMessage().toString();
    }

    Intent shortcut(int index) {
        // Index counts every broadcast the app has sent, so shortcut(1) is the second one; a
        // shortcut-install broadcast carries the intent it will open in EXTRA_SHORTCUT_INTENT.
        return shadowOf(app).getBroadcastIntents().get(index).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    static String shopItem(Activity a) {
        // Removes queued intents up to the shop's, so a second call needs a second start of the
        // shop.
        return startedIntent(a, ShopActivity.class).getStringExtra("inAppItemId");
    }

    int colour(String name) {
        // Returns -1 when the case has no stored colour, so a missing colour never equals a real
        // ARGB value.
        return Prefs.getIntPreference(app, "single_layer_colorize_" + name, -1);
    }

    static void click(View v) {
        // Unlike tap, this only advances the looper and draws no frames.
        v.performClick();
        idleFor(2000);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        // Three seconds let the dialog close and any follow-up work, such as a fade or a new
        // dialog, finish before the next check.
        dialog().getButton(button).performClick();
        idleFor(3000);
    }

    /** The user drags the case image sideways (4 px per degree, left turns clockwise). */
    static void drag(Activity a, int dx) {
        // The gesture starts at x 400, y 50; a dx of -360 is 90 degrees at 4 px per degree, so the
        // image turns clockwise to 90, as later asserts show.
        View v = a.findViewById(R.id.single_layer_image_container);
        long t = SystemClock.uptimeMillis();
        // Down, move and up are stamped 0, 100 and 200 ms after t, in that order, so the view sees
        // one complete drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 400 + dx, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 400 + dx, 50, 0));
        idleFor(3000);
    }

    static float rotation(Activity a) {
        return a.findViewById(R.id.single_layer_image).getRotation();
    }

    static List<String> algorithms(Activity a) {
        // Only algorithm text views count; headings such as "Base algorithms" are left out.
        return texts(a.findViewById(R.id.single_layer_algorithms_linear_layout), R.id.single_layer_algorithm_text);
    }

    /** An OLL case's screen, opened with the intent the case list sends. */
    SingleLayerActivity openOll(int category, int position) {
        // These extras match those the search's result tap was shown to send, so the screen opens
        // exactly as from a list.
        Intent intent = new Intent(app, SingleLayerActivity.class)
                .putExtra("intent_key_layer_type", "layer_type_oll")
                .putExtra("intent_key_category_position", category)
                .putExtra("intent_key_layer_position", position);
        SingleLayerActivity case_ = Robolectric.buildActivity(SingleLayerActivity.class, intent).setup().get();
        // One second lets the screen's posted loading finish before the test reads it.
        idleFor(1000);
        return case_;
    }

    LastLayerActivity openList(String type) {
        MainActivity main = startMain();
        // Any type other than "oll" opens the PLL list.
        tap(main, type.equals("oll") ? R.id.view_list_oll : R.id.view_list_pll);
        return follow(main, LastLayerActivity.class);
    }

    /** Sets a colour in the colour dialog the flag opened and confirms it. */
    static void colorize(Activity a, int flagId, int red) {
        // The flag opens the colour dialog; with red set to 0, the saved colour is 0xFF00FFFF, as
        // the asserts show.
        tap(a, flagId);
        ((SeekBar) dialog().findViewById(R.id.color_filter_seekbar_red)).setProgress(red);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static ViewGroup favorites(MainActivity main) {
        // Once filled, the page wraps its rows in one child group; while empty, the container
        // itself is returned, so getChildCount gives 0.
        ViewGroup container = main.findViewById(R.id.view_list_container_favorites);
        return container.getChildCount() == 0 ? container : (ViewGroup) container.getChildAt(0);
    }

    // --- job 1: category list and case list ---

    @Test
    public void ollAndPllListsShowCategoriesThenCases() {
        // An own algorithm stored before the list opens is shown first in the row, joined to the
        // base one with " or ".
        new DatabaseHelper(app).insertAlgorithm("oll_dot_01_150x150", "( R U R' U' )", 1L);
        LastLayerActivity oll = openList("oll");
        ListView categories = oll.findViewById(R.id.listview_last_layer_categories);
        // OLL has 15 categories; the PLL list later has 5.
        assertEquals(15, categories.getAdapter().getCount());
        View dot = categories.getChildAt(0);
        // All texts in the dot row: its name and a learned count of 0 out of 8, so an own
        // algorithm does not count as learned.
        assertEquals("[Dot, 0/8]", texts(dot, 0).toString());
        assertNotNull(((ImageView) dot.findViewById(R.id.last_layer_group_image)).getDrawable());

        click(dot);
        assertEquals(View.VISIBLE, oll.findViewById(R.id.frame_layout_list).getVisibility());
        ListView cases = oll.findViewById(R.id.listview_last_layer_list);
        assertEquals(8, cases.getAdapter().getCount());
        assertEquals("( R U R' U' ) or R U2 R2 F R F' U2 ( R' F R F' )", text(cases.getChildAt(0), R.id.last_layer_algorithms));
        assertEquals("Dot - OLL", oll.getTitle().toString());

        // The first back press only closes the open case list; the activity stays alive with its
        // categories shown.
        oll.onBackPressed();
        idleFor(2000);
        assertFalse(oll.isFinishing());
        assertEquals(View.GONE, oll.findViewById(R.id.frame_layout_list).getVisibility());

        // The drawer's quick switch starts a new list screen for PLL.
        tap(oll, R.id.action_quick_navigation_pll);
        LastLayerActivity pll = follow(oll, LastLayerActivity.class);
        assertEquals(5, ((ListView) pll.findViewById(R.id.listview_last_layer_categories)).getAdapter().getCount());
        assertEquals("Edges only", text(category(pll, 0), R.id.last_layer_group_name));
    }

    /** A case row recycled from a turned case shows the next, unturned case unturned. */
    @Test
    public void aRecycledCaseRowShowsItsOwnTurn() {
        // Only the first dot case has a saved turn, so row 1 reusing row 0's view must reset its
        // image to 0.
        Prefs.setIntPreference(app, "single_layer_rotation_oll_dot_01_150x150", 90);
        LastLayerActivity oll = openList("oll");
        click(category(oll, 0));
        ListView cases = oll.findViewById(R.id.listview_last_layer_list);
        View row = cases.getAdapter().getView(0, null, cases);
        assertEquals(90f, row.findViewById(R.id.last_layer_image).getRotation(), 0);
        row = cases.getAdapter().getView(1, row, cases);
        assertEquals(0f, row.findViewById(R.id.last_layer_image).getRotation(), 0);
    }

    // --- job 2: learned check in the case list ---

    @Test
    public void learnedCheckCountsOnCategoryAndMainPage() {
        MainActivity main = startMain();
        tap(main, R.id.view_list_oll);
        // The intent is kept so that the same object can be passed back through receiveResult, as
        // the system does when the list screen closes.
        Intent started = startedIntent(main, LastLayerActivity.class);
        LastLayerActivity oll = Robolectric.buildActivity(LastLayerActivity.class, started).setup().get();
        idle();
        click(category(oll, 1));
        // The learn check inside a case row writes the learned flag straight to the database.
        click(caseRow(oll, 0).findViewById(R.id.last_layer_learn_algorithmn));
        assertTrue(new DatabaseHelper(app).isLayerLearned("oll_square_01_150x150"));

        oll.onBackPressed();
        idleFor(2000);
        // Back on the categories, the square category now counts 1 of its 2 cases.
        assertEquals("1/2", text(category(oll, 1), R.id.last_layer_group_count));

        // Finishing alone does not refresh the main page; only the result passed back makes it
        // count again, here 1 of the 57 OLL cases.
        oll.finish();
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("1/57", text(main.findViewById(R.id.view_list_oll), R.id.view_list_oll_count));
    }

    // --- job 3: the category's drawer and the multi-select ---

    @Test
    public void categoryDrawerColoursFavoursTrainsAndMakesShortcut() {
        LastLayerActivity oll = openList("oll");
        click(category(oll, 1));

        // Colouring from a category's drawer applies to every case in it, so the second square
        // case also gets 0xFF00FFFF.
        colorize(oll, R.id.action_category_colorize, 0);
        assertEquals(0xFF00FFFF, colour("oll_square_02_150x150"));

        tap(oll, R.id.action_category_mark_as_favorite);
        assertNotNull(new DatabaseHelper(app).findLayerFavoriteId("oll_square"));
        // The drawer entry's text switches once the category is a favourite.
        assertEquals("Remove from favorites", text(oll.findViewById(R.id.action_category_mark_as_favorite), R.id.drawer_menu_entry_text));

        tap(oll, R.id.action_category_mark_start_training);
        Intent training = startedIntent(oll, TrainingShowcaseActivity.class);
        // Training is started with a list of category positions; here only the square category,
        // position 1.
        assertEquals("action_start_training_from_categories", training.getAction());
        assertEquals("[1]", training.getSerializableExtra("intent_parameter_categories_list").toString());

        tap(oll, R.id.action_menu_categories_create_shortcut);
        // The shortcut's intent names the category by its position.
        assertEquals(1, shortcut(0).getIntExtra("intent_parameter_category_id", -1));
        assertEquals("Shortcut created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSelectsCategoriesForTraining() {
        LastLayerActivity oll = openList("oll");
        // A long press opens multi-select with category 2 already selected; clicking 4 adds it,
        // clicking 2 again removes it, leaving [4].
        category(oll, 2).performLongClick();
        click(category(oll, 4));
        click(category(oll, 2));
        // The start button is searched from the decor view, since it sits outside the activity's
        // content view.
        click(oll.getWindow().getDecorView().findViewById(R.id.action_categories_start_training));
        Intent training = startedIntent(oll, TrainingShowcaseActivity.class);
        assertEquals("[4]", training.getSerializableExtra("intent_parameter_categories_list").toString());
        assertEquals("layer_type_oll", training.getStringExtra("intent_parameter_categories_type"));

        // With nothing selected: a hint and no training.
        category(oll, 2).performLongClick();
        click(category(oll, 2));
        click(oll.getWindow().getDecorView().findViewById(R.id.action_categories_start_training));
        assertEquals("Select at least one category", ShadowToast.getTextOfLatestToast());
        // started drains the queue, so this also checks that no training intent was queued at any
        // point in the test.
        assertFalse(started(oll).contains("TrainingShowcaseActivity"));
    }

    /** Opened by a category's shortcut, the screen shows its cases and makes the same shortcut. */
    @Test
    public void categoryShortcutOpensCasesAndMakesItself() {
        LastLayerActivity pll = openList("pll");
        click(category(pll, 3));
        tap(pll, R.id.action_menu_categories_create_shortcut);
        // Building the screen from the broadcast's intent opens it as the launcher would, straight
        // into category 3's case list.
        LastLayerActivity g = Robolectric.buildActivity(LastLayerActivity.class, shortcut(0)).setup().get();
        idleFor(2000);
        assertEquals("G perms - PLL", g.getTitle().toString());
        assertEquals(4, ((ListView) g.findViewById(R.id.listview_last_layer_list)).getAdapter().getCount());
        tap(g, R.id.action_menu_categories_create_shortcut);
        // The shortcut made from the shortcut-opened screen carries the same category, 3.
        assertEquals(3, shortcut(1).getIntExtra("intent_parameter_category_id", -1));
        // Opened from a shortcut, there is no category list to go back to, so back finishes the
        // screen.
        g.onBackPressed();
        assertTrue(g.isFinishing());
    }

    // --- job 4: the single case screen ---

    @Test
    public void caseScreenShowsImageAlgorithmsStripAndFlags() throws Exception {
        // The sixth cross case is marked learned before the case opens, so the strip can show the
        // learned marker on it.
        new DatabaseHelper(app).setLearned("layer_type_oll", "oll_cross", "oll_cross_06_150x150", true);
        LastLayerActivity oll = openList("oll");
        click(category(oll, 0));
        // Row 2 of the dot list is the third dot case.
        click(caseRow(oll, 2));
        SingleLayerActivity dot3 = follow(oll, SingleLayerActivity.class);

        assertEquals("Dot", dot3.getTitle().toString());
        assertNotNull(((ImageView) dot3.findViewById(R.id.single_layer_image)).getDrawable());
        assertEquals("[Base algorithms, f ( R U R' U' ) f' U' F ( R U R' U' ) F']",
                texts(dot3.findViewById(R.id.single_layer_algorithms_linear_layout), 0).toString());

        // The 2-look route: edge case, then the cross case left (turned 180), learned marked.
        View strip = dot3.findViewById(R.id.single_layer_images_linear_layout);
        // The strip has four entries; only the middle two carry step numbers, 1 and 2, while the
        // first and last have empty counts.
        assertEquals("[, 1, 2, ]", texts(strip, R.id.single_layer_resolve_image_count).toString());
        List<View> images = all(strip, R.id.single_layer_resolve_image);
        assertEquals(180f, images.get(2).getRotation(), 0);
        // Entry 1 is not learned and hides its marker; entry 2, the learned cross case, shows it.
        assertEquals(View.GONE, all(strip, R.id.single_layer_resolve_learned).get(1).getVisibility());
        assertEquals(View.VISIBLE, all(strip, R.id.single_layer_resolve_learned).get(2).getVisibility());
        click(dot3.findViewById(R.id.single_layer_title_images_to_resolve_container));
        assertTrue(message().startsWith("The way to solve this case in two looks"));
        // A tap on a strip image opens that case's own screen.
        click(images.get(2));
        SingleLayerActivity cross6 = follow(dot3, SingleLayerActivity.class);
        assertEquals("Cross (all edges oriented)", cross6.getTitle().toString());

        // The flags are set from the screen's buttons, and the drawer's learned entry text
        // follows.
        tap(dot3, R.id.single_layer_mark_as_favorite);
        tap(dot3, R.id.single_layer_learn_algorithmn);
        assertNotNull(new DatabaseHelper(app).findGroupFavoriteId(DOT_3));
        assertTrue(new DatabaseHelper(app).isLayerLearned(DOT_3));
        assertEquals("Mark as not learned", text(dot3.findViewById(R.id.action_single_layer_mark_as_learned), R.id.drawer_menu_entry_text));

        // Reopened after a restart of the app's process, the case shows both flags on.
        registerStore();
        SingleLayerActivity again = openOll(0, 2);
        assertEquals(1f, again.findViewById(R.id.single_layer_mark_as_favorite).getAlpha(), 0);
        assertEquals(1f, again.findViewById(R.id.single_layer_learn_algorithmn).getAlpha(), 0);
    }

    // --- job 5: turning the image, behind the rotation trial ---

    @Test
    public void dragTurnsImageAndAlgorithmsAfterTrialIsTaken() {
        SingleLayerActivity dot3 = openOll(0, 2);
        // A 90-degree drag while rotation is not owned asks first; the positive button takes the
        // free trial and turns both image and algorithm text.
        drag(dot3, -360);
        assertTrue(message().endsWith("try it for free for 72 hours."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(90f, rotation(dot3), 0);
        assertEquals("[l ( F U F' U' ) l' U' L ( F U F' U' ) L']", algorithms(dot3).toString());
        long left = Prefs.getPreferences(app).getLong("ALGORITHMN_ROTATION_EXPIRE_DATE", 0) - System.currentTimeMillis();
        // The trial's end is stored as epoch milliseconds; between 71 and 72 hours from now allows
        // for the time the test itself takes.
        assertTrue(left > 71 * 3600000L && left <= 72 * 3600000L);

        // Within the trial a drag back turns everything back without asking.
        drag(dot3, 360);
        // A drag of +360 is -90 degrees, bringing the image back from 90 to 0.
        assertEquals(0f, rotation(dot3), 0);
        assertEquals("[f ( R U R' U' ) f' U' F ( R U R' U' ) F']", algorithms(dot3).toString());
    }

    /** Rebuilt by hiding and showing the base algorithms, the list turns just the text it shows. */
    @Test
    public void aRebuiltListTurnsItsShownTextAtOnce() {
        SingleLayerActivity dot3 = openOll(0, 2);
        // Hiding and showing again rebuilds the algorithm list, so the text view watched below is
        // the rebuilt one.
        tap(dot3, R.id.action_single_layer_hide_base_algorithms);
        tap(dot3, R.id.action_single_layer_hide_base_algorithms);
        List<Long> turned = changes(all(dot3.findViewById(R.id.single_layer_algorithms_linear_layout), R.id.single_layer_algorithm_text).get(0));
        drag(dot3, -360);
        // The uptime just before the trial is taken; the fade timing is measured from here.
        long ok = SystemClock.uptimeMillis();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[l ( F U F' U' ) l' U' L ( F U F' U' ) L']", algorithms(dot3).toString());
        // One fade of 250 ms, not a second one for the text that the rebuild removed.
        assertTrue(turned.get(0) - ok < 500);
    }

    /** The uptimes at which the view's text changes from now on. */
    static List<Long> changes(View text) {
        // The list is filled later by the watcher, so callers read it only after acting; it stays
        // empty if the text never changes.
        final List<Long> times = new ArrayList<>();
        ((TextView) text).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                times.add(SystemClock.uptimeMillis());
            }
        });
        return times;
    }

    @Test
    public void rotationWithoutTrialOrAfterItGoesToShop() {
        SingleLayerActivity dot3 = openOll(0, 2);
        drag(dot3, -360);
        // The neutral button goes to the shop: no turn and no trial end is stored.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("algorithmn_rotation", shopItem(dot3));
        assertEquals(0f, rotation(dot3), 0);
        assertEquals(0, Prefs.getPreferences(app).getLong("ALGORITHMN_ROTATION_EXPIRE_DATE", 0));

        drag(dot3, -360);
        press(DialogInterface.BUTTON_POSITIVE);
        // 73 hours later: the trial's end lies in the past.
        long end = Prefs.getPreferences(app).getLong("ALGORITHMN_ROTATION_EXPIRE_DATE", 0);
        // Moving the stored end 73 hours back puts it about an hour in the past, since it was
        // about 72 hours ahead.
        Prefs.getEditor(app).putLong("ALGORITHMN_ROTATION_EXPIRE_DATE", end - 73 * 3600000L).commit();
        drag(dot3, -360);
        assertTrue(message().startsWith("The free trial of algorithm rotation has ended."));
        // The negative button of the ended-trial dialog opens the shop; the image keeps the 90
        // degrees from the trial, and the third drag is not applied.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("algorithmn_rotation", shopItem(dot3));
        assertEquals(90f, rotation(dot3), 0);
        assertEquals("[l ( F U F' U' ) l' U' L ( F U F' U' ) L']", algorithms(dot3).toString());
    }

    // --- job 6: notation dialog, algorithm options, own algorithms ---

    @Test
    public void algorithmNotationOptionsAndOwnAlgorithm() {
        SingleLayerActivity dot3 = openOll(0, 2);
        // A tap on the algorithm text opens the notation dialog, whose 13 entries are found by
        // their shared tag.
        click(dot3.findViewById(R.id.single_layer_algorithm_text));
        View notation = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(13, ViewUtils.findViewsByTag((ViewGroup) notation, "tag_showalgorithmusagedialog_notation").size());
        ShadowDialog.getLatestDialog().dismiss();

        click(dot3.findViewById(R.id.single_layer_algorithmn_edit_button));
        // Item 0 of the algorithm's options shares the algorithm with the case name in
        // parentheses.
        shadowOf(dialog()).clickOnItem(0);
        Intent share = shadowOf(dot3).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("f ( R U R' U' ) f' U' F ( R U R' U' ) F' (Dot)", share.getStringExtra(Intent.EXTRA_TEXT));

        // Add: the one-time notice first, then the add screen; its result is listed first.
        for (View v : all(dot3.findViewById(R.id.single_layer_main_container), 0))
            if (((TextView) v).getText().toString().equals("Add own algorithm")) click(v);
        // The one-time notice must be answered with RESULT_OK before the add screen is started.
        shadowOf(dot3).receiveResult(startedIntent(dot3, OneTimeNoticeActivity.class), Activity.RESULT_OK, null);
        Intent add = startedIntent(dot3, AddAlgorithmnActivity.class);
        // The add screen's result carries the whole algorithm under "completeAlgorithmn"; it is
        // stored and listed above the base algorithm.
        shadowOf(dot3).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("completeAlgorithmn", "( R U R' U' )"));
        idleFor(1000);
        assertEquals("[( R U R' U' ), f ( R U R' U' ) f' U' F ( R U R' U' ) F']", algorithms(dot3).toString());
        assertEquals("( R U R' U' )", new DatabaseHelper(app).getAlgorithmsForLayer(DOT_3).get(0).moves);

        // Own options: edit, then delete.
        click(editButton(dot3, 0));
        // Item 1 edits: the add screen gets the current text and the row's id, and the result must
        // send the id back so the same row is updated.
        shadowOf(dialog()).clickOnItem(1);
        Intent edit = startedIntent(dot3, AddAlgorithmnActivity.class);
        assertEquals("( R U R' U' )", edit.getStringExtra("algorithmnString"));
        shadowOf(dot3).receiveResult(edit, Activity.RESULT_OK, new Intent()
                .putExtra("completeAlgorithmn", "( R U2 R' )").putExtra("algorithmnId", edit.getLongExtra("algorithmnId", 0)));
        idleFor(1000);
        assertEquals("( R U2 R' )", algorithms(dot3).get(0));

        click(editButton(dot3, 0));
        // Item 3 deletes the own algorithm from both the list and the database.
        shadowOf(dialog()).clickOnItem(3);
        idleFor(1000);
        assertEquals("[f ( R U R' U' ) f' U' F ( R U R' U' ) F']", algorithms(dot3).toString());
        assertTrue(new DatabaseHelper(app).getAlgorithmsForLayer(DOT_3).isEmpty());
    }

    /** A copy made while the image is turned is the same algorithm; at the limit copies stop. */
    @Test
    public void copiesKeepTheAlgorithmAndStopAtTheLimit() {
        DatabaseHelper db = new DatabaseHelper(app);
        // Three own copies are stored up front, so one more copy reaches the limit.
        for (int i = 0; i < 3; i++) db.insertAlgorithm(DOT_3, "( R U R' U' )", 1L);
        SingleLayerActivity dot3 = openOll(0, 2);
        drag(dot3, -360);
        press(DialogInterface.BUTTON_POSITIVE);
        click(editButton(dot3, 0));
        // Item 2 copies; the copy is made while the image is turned, yet it shows the same text as
        // row 0.
        shadowOf(dialog()).clickOnItem(2);
        Intent copy = startedIntent(dot3, AddAlgorithmnActivity.class);
        shadowOf(dot3).receiveResult(copy, Activity.RESULT_OK, new Intent().putExtra("completeAlgorithmn", copy.getStringExtra("algorithmnString")));
        idleFor(1000);
        assertEquals(algorithms(dot3).get(0), algorithms(dot3).get(3));

        // Five rows now (the database's first row counts): the base copy offers the shop instead.
        click(editButton(dot3, 4));
        // On the base algorithm's row, item 1 meets the limit and offers the shop instead of the
        // add screen.
        shadowOf(dialog()).clickOnItem(1);
        assertTrue(message().startsWith("No more own algorithms can be added."));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("unlimited_user_algorithm", shopItem(dot3));
        assertFalse(started(dot3).contains("AddAlgorithmnActivity"));
    }

    // --- job 7: colour, default rotation, hiding base algorithms, shortcut ---

    @Test
    public void colourRotationHideAndShortcut() {
        SingleLayerActivity dot3 = openOll(0, 2);
        colorize(dot3, R.id.single_layer_colorize, 0);
        assertEquals(0xFF00FFFF, colour(DOT_3));

        drag(dot3, -360);
        press(DialogInterface.BUTTON_POSITIVE);
        // The lock's positive button saves the current 90 degrees as the case's default turn.
        tap(dot3, R.id.single_layer_rotation_lock);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(90, (int) Prefs.getSingleLayerRotation(app, DOT_3));
        assertEquals("Default rotation saved", ShadowToast.getTextOfLatestToast());

        tap(dot3, R.id.action_single_layer_hide_base_algorithms);
        assertTrue(algorithms(dot3).isEmpty());

        // The shortcut must carry everything needed: it opens at the saved angle, with the colour
        // flag on and base algorithms hidden.
        tap(dot3, R.id.action_single_layer_create_shortcut);

        // The shortcut opens the case at its saved angle, base algorithms hidden.
        SingleLayerActivity fromShortcut = Robolectric.buildActivity(SingleLayerActivity.class, shortcut(0)).setup().get();
        idleFor(1000);
        assertEquals(90f, rotation(fromShortcut), 0);
        assertEquals(1f, fromShortcut.findViewById(R.id.single_layer_colorize).getAlpha(), 0);
        assertTrue(algorithms(fromShortcut).isEmpty());

        tap(fromShortcut, R.id.single_layer_rotation_lock);
        // The lock's neutral button clears the saved default, back to 0, and turns the open image
        // back as well.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, (int) Prefs.getSingleLayerRotation(app, DOT_3));
        assertEquals(0f, rotation(fromShortcut), 0);
    }

    /** Recolouring one case holds one custom colour; the limit then stops the fourth case. */
    @Test
    public void customColourLimitCountsCasesNotRecolourings() {
        SingleLayerActivity dot3 = openOll(0, 2);
        // Three colours on the same case hold one custom colour, so two more cases still fit under
        // the limit of 3.
        for (int red : new int[]{0, 100, 200}) colorize(dot3, R.id.single_layer_colorize, red);
        colorize(openOll(0, 3), R.id.single_layer_colorize, 0);
        colorize(openOll(0, 4), R.id.single_layer_colorize, 0);
        assertEquals(0xFF00FFFF, colour("oll_dot_05_150x150"));

        // A fourth case meets the limit and offers the shop instead of the colour dialog.
        SingleLayerActivity dot6 = openOll(0, 5);
        tap(dot6, R.id.single_layer_colorize);
        assertTrue(message().startsWith("Up to 3 cases can have a custom colour."));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("unlimited_custom_colors", shopItem(dot6));

        // Taking a colour off frees one.
        tap(dot3, R.id.single_layer_colorize);
        // The neutral button of the colour dialog takes the case's colour off.
        press(DialogInterface.BUTTON_NEUTRAL);
        colorize(dot6, R.id.single_layer_colorize, 0);
        assertEquals(0xFF00FFFF, colour("oll_dot_06_150x150"));
    }

    /** The 2-look strip entry of the case itself keeps its turn when the case is recoloured. */
    @Test
    public void recolouringKeepsStripTurned() {
        // The fourth cross case, category 5 position 3, whose strip lists the case itself as entry
        // 1.
        SingleLayerActivity cross4 = openOll(5, 3);
        drag(cross4, -360);
        press(DialogInterface.BUTTON_POSITIVE);
        // The default is saved at 90, then a second drag adds 90 more, so the image and its own
        // strip entry stand at 180.
        tap(cross4, R.id.single_layer_rotation_lock);
        press(DialogInterface.BUTTON_POSITIVE);
        drag(cross4, -360);
        View self = all(cross4.findViewById(R.id.single_layer_images_linear_layout), R.id.single_layer_resolve_image).get(1);
        assertEquals(180f, self.getRotation(), 0);
        // Recolouring rebuilds the images; the strip entry must keep 180, not fall back to the
        // saved 90 or to 0.
        colorize(cross4, R.id.single_layer_colorize, 0);
        assertEquals(180f, self.getRotation(), 0);
    }

    // --- job 8: favourites page ---

    @Test
    public void favouritesPageShowsCasesAndCategoriesAndOpensThem() {
        DatabaseHelper db = new DatabaseHelper(app);
        // A favourite case and a favourite category are seeded; the case is shown first on the
        // page and the category second.
        db.insertFavorite("pll_g_02_150x150", 2);
        db.insertFavorite("pll_adjacent", 1);
        // One learned adjacent case gives the category row its 1/6 count.
        db.setLearned("layer_type_pll", "pll_adjacent", "pll_adjacent_02_150x150", true);
        MainActivity main = startMain();
        View g2 = favorites(main).getChildAt(0);
        assertEquals("R' U' R U D' R2 U R' U R U' R U' R2 D U'", text(g2, R.id.last_layer_algorithms));
        assertNotNull(((ImageView) g2.findViewById(R.id.last_layer_image)).getDrawable());
        assertEquals("[Adjacent corner swap, 1/6]", texts(favorites(main).getChildAt(1), 0).toString());

        // The case opens; taken off the favourites there, it leaves the page.
        click(g2.findViewById(R.id.last_layer_click_container));
        Intent opened = startedIntent(main, SingleLayerActivity.class);
        SingleLayerActivity g = Robolectric.buildActivity(SingleLayerActivity.class, opened).setup().get();
        idleFor(1000);
        assertEquals("G perms", g.getTitle().toString());
        // A case opened from favourites hides the container of other orientations.
        assertEquals(View.GONE, g.findViewById(R.id.last_layer_orientations_container).getVisibility());
        // Taking the case off the favourites and passing the result back makes the page drop its
        // row, leaving only the category.
        tap(g, R.id.single_layer_mark_as_favorite);
        g.finish();
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, favorites(main).getChildCount());

        // So does the category; then the page shows its empty text.
        click(favorites(main).getChildAt(0).findViewById(R.id.last_layer_click_container));
        opened = startedIntent(main, LastLayerActivity.class);
        LastLayerActivity adjacent = Robolectric.buildActivity(LastLayerActivity.class, opened).setup().get();
        idleFor(2000);
        assertEquals("Adjacent corner swap - PLL", adjacent.getTitle().toString());
        assertEquals(6, ((ListView) adjacent.findViewById(R.id.listview_last_layer_list)).getAdapter().getCount());
        tap(adjacent, R.id.action_category_mark_as_favorite);
        adjacent.finish();
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        // With both entries removed, the page has no rows and shows its empty text.
        idle();
        assertEquals(0, favorites(main).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_entries_favorites).getVisibility());
    }
}

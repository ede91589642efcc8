/*
 * Exercises the own-algorithms screen end to end through Robolectric: adding and editing
 * algorithms with the on-screen keyboard, the row options, sorting, the categories drawer, the
 * free limits that lead to the shop, and printing every algorithm to a PDF through
 * PdfPrintService. Each test seeds or reads rows through its own DatabaseHelper, opens the list
 * from the main screen, and drives keys, long-press menus and dialogs with helpers that find views
 * by tag or by text. A result from the keyboard screen reaches the list only through returnTo,
 * which hands it over the way the system would. PDF checks read the written file as ISO-8859-1
 * text and match PDF text operators in it.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.AddAlgorithmnActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ShopActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.SingleLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.UserAlgorithmActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.PdfPrintService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Own algorithms: the list with its categories drawer, the algorithm keyboard and the PDF print.
 * A fresh install holds one algorithm, the seeded "cube in a cube" (id 1, category 1 "General").
 */
public class UserAlgorithmTest extends AppTest {
    /**
     * The seed's moves, expected verbatim in the entry when the seed is edited and inside brackets
     * when it is inserted through extras.
     */
    private static final String SEED = "U' L' U' F' R2 B' R F U B2 U B' L U' F U R F'";
    /**
     * The seed already carries this note on a fresh install: the edit and share checks expect it
     * without setting it. Other tests write it back while renaming the seed.
     */
    private static final String SEED_NOTE = "Cube in a cube in a cube";
    /**
     * Case image name given to an algorithm. With it, tapping the row opens the OLL case screen at
     * category 0, position 0.
     */
    private static final String CASE = "oll_dot_01_150x150";

    /**
     * A new helper per test on the test app's context. It seeds and checks rows without going
     * through the screens.
     */
    private DatabaseHelper db;

    /** FileProvider keeps the roots of the first test's storage otherwise. */
    @Before
    public void freshStore() {
        db = new DatabaseHelper(app);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    // ---- the five jobs

    @Test
    public void addAlgorithmWithTheKeyboard() {
        UserAlgorithmActivity list = openOwnAlgorithms();
        click(byText(list, list.getString(R.string.user_algorithm_add)));
        AddAlgorithmnActivity add = follow(list, AddAlgorithmnActivity.class);
        // The first switch moves to the key set holding r, and the second switches back before the
        // bracket. The unmatched "(" makes ok fail with a toast while the screen stays open.
        keys(add, "R", "U", "R'", "switch", "r", "switch", "(", "ok");

        assertEquals(list.getString(R.string.algorithm_keyboard_brackets_doesnt_match), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // After the two backspaces the entry holds the four moves, each framed by spaces.
        keys(add, "backspace", "backspace");
        assertEquals(" R U R' r ", entry(add));
        // The visualization holds one image per move: four moves, four images.
        assertEquals(4, images(add.findViewById(R.id.activity_add_algorithmn_vis_container)));

        keys(add, "ok");
        // ok finishes the keyboard screen. Its result has to be handed to the list before the
        // notes dialog appears there.
        returnTo(list, add);
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) notes.findViewById(R.id.dialog_user_algorithm_notice)).setText("Sune");
        notes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Row 0 is the seed, so in the default order the new algorithm is row 1. Its note is
        // stored in the Case field named notation.
        Case added = shownRows(list).get(1);
        assertEquals(" R U R' r ", added.moves);
        assertEquals("Sune", added.notation);
    }

    @Test
    public void extrasInsertAStoredNamedSequence() {
        UserAlgorithmActivity list = openOwnAlgorithms();
        click(byText(list, list.getString(R.string.user_algorithm_add)));
        AddAlgorithmnActivity add = follow(list, AddAlgorithmnActivity.class);

        // With no named sequence stored, extras shows a message whose negative button opens the
        // list screen.
        keys(add, "extras");
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.dialog_message_no_replace_pattern), shadowOf(none).getMessage().toString());
        none.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(startedIntent(add, UserAlgorithmActivity.class));

        // Naming the seed Cube makes it the only named sequence. Item 0 of the extras list then
        // inserts its moves in brackets after the R already typed: " R ( " + SEED + " ) ".
        db.updateAlgorithmNotes(1L, SEED_NOTE, "Cube");
        keys(add, "R", "extras");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(" R ( " + SEED + " ) ", entry(add));
    }

    @Test
    public void tapRowsAndEditOne() {
        // Row 1 gets the case image, so tapping it opens the case screen. Tapping row 0, the seed,
        // shows its moves in a dialog instead.
        db.insertAlgorithm(CASE, "R U2 R2 F R F' U2 R' F R F'", 1L);
        UserAlgorithmActivity list = openOwnAlgorithms();
        ListView rows = list.findViewById(R.id.user_algorithm_listview);

        click(rows.getChildAt(1));
        Intent single = startedIntent(list, SingleLayerActivity.class);
        assertEquals("layer_type_oll", single.getStringExtra("intent_key_layer_type"));
        assertEquals(0, single.getIntExtra("intent_key_category_position", -1));
        assertEquals(0, single.getIntExtra("intent_key_layer_position", -1));

        click(rows.getChildAt(0));
        TextView moves = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.algorithmn_notation_algorithmn);
        assertEquals(SEED, moves.getText().toString());

        // Option 1 of the long-press menu opens the keyboard screen on the seed's moves for
        // editing.
        longPress(rows, 0, 1);
        AddAlgorithmnActivity edit = follow(list, AddAlgorithmnActivity.class);
        assertEquals(SEED, entry(edit));
        keys(edit, "U", "ok");
        returnTo(list, edit);
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SEED_NOTE, ((EditText) notes.findViewById(R.id.dialog_user_algorithm_notice)).getText().toString());
        ((EditText) notes.findViewById(R.id.dialog_user_algorithm_replace_string)).setText("Cube");
        // The replace-string field holds the sequence name. After saving, it is read back from the
        // Case field named image.
        notes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Case edited = db.getAlgorithm(1L);
        // The typed U is appended to the moves, and the stored string gains a space at each end.
        assertEquals(" " + SEED + " U ", edited.moves);
        assertEquals("Cube", edited.image);
    }

    @Test
    public void categoriesDrawerAddsSelectsRenamesAndDeletes() {
        UserAlgorithmActivity list = openOwnAlgorithms();
        tap(list, R.id.action_categories_user_algorithms);
        click(byText(list, list.getString(R.string.user_algorithm_activity_categories_title_add)));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.dialog_edittext)).setText("Triggers");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ListView categories = list.findViewById(R.id.user_algorithm_activity_categories_list);
        // The drawer now lists the fresh General category plus the new one.
        assertEquals(2, categories.getCount());

        // Selecting the new category puts its name in the title and shows the empty-state view.
        // The insert that follows gives category 2 an algorithm before it is deleted.
        categories.performItemClick(categories.getChildAt(1), 1, 0);
        idleFor(2000);
        assertEquals("Triggers - " + list.getString(R.string.title_activity_user_algorithm), list.getTitle().toString());
        assertTrue(list.findViewById(R.id.user_algorithm_no_entries).isShown());
        db.insertAlgorithm("", "R U R' U'", 2L);

        tap(list, R.id.action_categories_user_algorithms);
        // Option 0 on a category renames it, and option 1 deletes it after a confirmation.
        longPress(categories, 1, 0);
        name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.dialog_edittext)).setText("OLL triggers");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("OLL triggers", ((TextView) categories.getChildAt(1).findViewById(R.id.uacli_title)).getText().toString());

        longPress(categories, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(2000);
        // After the delete the list is back on General and shows two rows, the seed and the
        // algorithm that was in category 2. Only one category is left.
        assertEquals("General - " + list.getString(R.string.title_activity_user_algorithm), list.getTitle().toString());
        assertEquals(2, shownRows(list).size());
        assertEquals(1, db.getCategoriesWithCounts().size());
    }

    @Test
    public void printAllOwnAlgorithmsToAPdf() throws Exception {
        Long triggers = db.saveCategory(null, "Triggers");
        // insertAlgorithm's returned id goes straight into updateAlgorithmNotes, which sets the
        // note and the empty name.
        db.updateAlgorithmNotes(db.insertAlgorithm(CASE, "R U R' U R U2 R'", triggers), "Sune (fast)", "");
        UserAlgorithmActivity list = openOwnAlgorithms();

        String pdf = print(list, "mine");
        assertTrue(pdf.startsWith("%PDF-1.4"));
        // "/Count 1" means the page tree holds one page.
        assertTrue(pdf.contains("/Count 1 "));
        for (String text : new String[]{app.getString(R.string.app_name), "General", SEED_NOTE, "Triggers", "Sune \\(fast\\)", "R U R' U R U2 R'"}) {
            // A PDF text string sits in parentheses and is followed by Tj. A parenthesis inside
            // the text is escaped with a backslash, so the note appears as "Sune \(fast\)".
            assertTrue(text, pdf.contains("(" + text + ") Tj"));
        }
        // The number of split pieces minus one counts the occurrences: two image objects in the
        // file.
        assertEquals(2, pdf.split("/Subtype /Image").length - 1);

        Notification done = notifications().get(0);
        assertEquals(app.getString(R.string.notification_pdf_print_title), done.extras.getString(Notification.EXTRA_TITLE));
        // Action 0 shares and action 1 views, and both carry the same content URI.
        Intent share = shadowOf(done.actions[0].actionIntent).getSavedIntent();
        Intent open = shadowOf(done.actions[1].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(uri, open.getData());
        assertEquals("application/pdf", open.getType());
    }

    // ---- the rules, branches and error paths they rest on

    @Test
    public void withoutThePurchaseTheSixthAlgorithmLeadsToTheShop() {
        // Four inserts plus the seed make five algorithms, so the add button runs into the limit.
        for (int i = 0; i < 4; i++) {
            db.insertAlgorithm("", "R", 1L);
        }
        UserAlgorithmActivity list = openOwnAlgorithms();
        click(byText(list, list.getString(R.string.user_algorithm_add)));
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.user_algorithmn_max_value_reached), shadowOf(limit).getMessage().toString());
        // Drains every started intent to show that the keyboard screen was never opened.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertNotEquals(AddAlgorithmnActivity.class.getName(), started.getComponent().getClassName());
        }
        limit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("unlimited_user_algorithm", startedIntent(list, ShopActivity.class).getStringExtra("inAppItemId"));
    }

    @Test
    public void okOnAnEmptyEntrySavesNothing() {
        UserAlgorithmActivity list = openOwnAlgorithms();
        click(byText(list, list.getString(R.string.user_algorithm_add)));
        AddAlgorithmnActivity add = follow(list, AddAlgorithmnActivity.class);
        // R and then two backspaces empty the entry, so ok saves nothing and the count stays at
        // the seed's one.
        keys(add, "R", "backspace", "backspace", "ok");
        returnTo(list, add);
        assertEquals(1, db.countAlgorithms());

        ListView rows = list.findViewById(R.id.user_algorithm_listview);
        longPress(rows, 0, 1);
        AddAlgorithmnActivity edit = follow(list, AddAlgorithmnActivity.class);
        // A long press on backspace clears the whole entry along with its images.
        byTag(edit, "backspace").performLongClick();
        idle();
        assertEquals("", entry(edit));
        assertEquals(0, images(edit.findViewById(R.id.activity_add_algorithmn_vis_container)));
        keys(edit, "ok");
        returnTo(list, edit);
        // Confirming an emptied edit also leaves the stored moves unchanged.
        assertEquals(SEED, db.getAlgorithm(1L).moves);
    }

    @Test
    public void rowOptionsShareCopyDuplicateDeleteAndMove() {
        db.saveCategory(null, "Triggers");
        db.insertAlgorithm("", "R U R' U'", 1L);
        UserAlgorithmActivity list = openOwnAlgorithms();
        ListView rows = list.findViewById(R.id.user_algorithm_listview);

        // Option 0 shares. The loop skips other started activities until it reaches the
        // ACTION_SEND intent, whose text is the moves, " - " and the note.
        longPress(rows, 0, 0);
        Intent share;
        do {
            share = shadowOf(list).getNextStartedActivity();
        } while (!Intent.ACTION_SEND.equals(share.getAction()));
        assertEquals(SEED + " - " + SEED_NOTE, share.getStringExtra(Intent.EXTRA_TEXT));

        // Option 3 copies the moves alone to the clipboard.
        longPress(rows, 0, 3);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SEED, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(rows, 0, 2);
        Intent duplicate = startedIntent(list, AddAlgorithmnActivity.class);
        assertEquals(SEED, duplicate.getStringExtra("algorithmnString"));
        // Option 2 duplicates: the keyboard screen gets the moves but no algorithmnId, unlike an
        // edit.
        assertFalse(duplicate.hasExtra("algorithmnId"));

        // Option 5 on row 1 deletes id 2 with no confirmation dialog.
        longPress(rows, 1, 5);
        assertNull(db.getAlgorithm(2L));
        assertEquals(1, shownRows(list).size());

        // Option 4 moves the seed. Item 0 of the offered categories sends it to category 2, which
        // leaves General empty and shows the empty-state view.
        longPress(rows, 0, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(0, db.getAlgorithmsInCategory(1L, "id").size());
        assertEquals(1, db.getAlgorithmsInCategory(2L, "id").size());
        assertTrue(list.findViewById(R.id.user_algorithm_no_entries).isShown());
    }

    @Test
    public void sortByEachEntryThenClearAll() {
        // Names M, A and Z on ids 1, 2 and 3, and notes "Cube…", "Edge" and "Dot", give each sort
        // a distinct id order.
        db.updateAlgorithmNotes(1L, SEED_NOTE, "M");
        db.updateAlgorithmNotes(db.insertAlgorithm("", "D R U", 1L), "Edge", "A");
        db.updateAlgorithmNotes(db.insertAlgorithm("", "F2", 1L), "Dot", "Z");
        UserAlgorithmActivity list = openOwnAlgorithms();

        // Sort items 0 to 4 in order. 123 and 321 are by id, ascending and descending. 231 is by
        // moves (D, F2, U'…). 132 is by note (Cube, Dot, Edge). 213 is by name (A, M, Z).
        String[] orders = {"123", "321", "231", "132", "213"};
        for (int i = 0; i < orders.length; i++) {
            tap(list, R.id.action_sort_user_algorithms);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            idle();
            StringBuilder ids = new StringBuilder();
            for (Case row : shownRows(list)) {
                ids.append(row.id);
            }
            assertEquals(orders[i], ids.toString());
        }

        tap(list, R.id.action_clear_user_algorithms);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.countAlgorithms());
        assertTrue(list.findViewById(R.id.user_algorithm_no_entries).isShown());
    }

    @Test
    public void theSelectedCategoryIsBoldWhateverItsId() {
        // A category with id 300, written straight into the table and stored as the selected
        // category, shows that the bold highlight follows the stored id and not the row position.
        ContentValues big = new ContentValues();
        big.put("id", 300);
        big.put("title", "Triggers");
        db.getWritableDatabase().insert("user_algorithms_categories", null, big);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("custom_settings_own_algorithms_selected_category", 300L).commit();
        UserAlgorithmActivity list = openOwnAlgorithms();
        tap(list, R.id.action_categories_user_algorithms);

        ListView categories = list.findViewById(R.id.user_algorithm_activity_categories_list);
        TextView general = categories.getChildAt(0).findViewById(R.id.uacli_title);
        TextView triggers = categories.getChildAt(1).findViewById(R.id.uacli_title);
        // The unselected General row keeps the default, null typeface.
        assertNull(general.getTypeface());
        assertEquals(Typeface.DEFAULT_BOLD, triggers.getTypeface());
    }

    @Test
    public void namedSequencesReplaceTheirMovesLiterally() {
        // "$1" would be a group reference in a regular-expression replacement, so the row must
        // still show the name unchanged.
        db.updateAlgorithmNotes(1L, SEED_NOTE, "Cube$1");
        // Moves ") R (", named odd, are not a valid regular expression and must not break building
        // the list.
        db.updateAlgorithmNotes(db.insertAlgorithm("", ") R (", 1L), "", "odd");
        db.insertAlgorithm(CASE, "R " + SEED, 1L);
        UserAlgorithmActivity list = openOwnAlgorithms();

        ListView rows = list.findViewById(R.id.user_algorithm_listview);
        TextView linked = rows.getChildAt(2).findViewById(R.id.user_algorithm_list_item_algorithms);
        // Row 2 holds R followed by the seed's moves, shown as R followed by the seed's name.
        assertEquals("R Cube$1", linked.getText().toString());
    }

    @Test
    public void withoutThePurchaseOnlyOnePageIsPrintedAndNoLineRunsBelowTheMargin() throws Exception {
        // 24 NUL characters, each replaced by "R U R' U' " (10 characters), give a 240-character
        // algorithm.
        String longAlgorithm = new String(new char[24]).replace("\0", "R U R' U' ");
        // Twelve such algorithms plus the seed need more than one page.
        for (int i = 0; i < 12; i++) {
            db.insertAlgorithm("", longAlgorithm, 1L);
        }
        UserAlgorithmActivity list = openOwnAlgorithms();

        String pdf = print(list, "free");
        assertTrue(pdf.contains("/Count 1 "));
        assertAboveTheBottomMargin(pdf);
        // The notification posted with id 1001 opens the shop for the page-limit item when tapped.
        Intent shop = shadowOf(shadowOf(notificationManager()).getNotification(1001).contentIntent).getSavedIntent();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("unlimited_sites_user_algorithm_pdf_print", shop.getStringExtra("inAppItemId"));

        store.markBought("unlimited_sites_user_algorithm_pdf_print");
        // After the purchase a new list prints four pages. The app name heads each of them, and
        // each of the twelve wrapped algorithms yields one line with the checked text.
        pdf = print(openOwnAlgorithms(), "paid");
        assertTrue(pdf.contains("/Count 4 "));
        assertEquals(4, pdf.split("\\(" + app.getString(R.string.app_name) + "\\) Tj").length - 1);
        assertEquals(12, pdf.split("\\(U R' U' R U R' U' R U R' U'\\) Tj").length - 1);
        assertAboveTheBottomMargin(pdf);
    }

    @Test
    public void aFailedWriteIsReported() throws Exception {
        UserAlgorithmActivity list = openOwnAlgorithms();
        // A name with missing folders makes the write fail. No file is written, and only one
        // notification remains, a failure that is not ongoing.
        print(list, "no/such/folder");
        assertFalse(file("no/such/folder").exists());
        assertEquals(1, notifications().size());
        Notification failed = notifications().get(0);
        assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(app.getString(R.string.notification_pdf_print_failed), failed.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aKeyOnASelectedRangeLeavesTheAlgorithm() {
        UserAlgorithmActivity list = openOwnAlgorithms();
        click(byText(list, list.getString(R.string.user_algorithm_add)));
        AddAlgorithmnActivity add = follow(list, AddAlgorithmnActivity.class);
        keys(add, "R", "U", "R'");
        ((EditText) add.findViewById(R.id.algorithmn_entry)).setSelection(1, 4);
        // With characters 1 to 4 selected, the U key leaves the entry unchanged.
        keys(add, "U");
        assertEquals(" R U R' ", entry(add));
    }

    /** A row recycled from a turned case's algorithm shows the next, unturned case unturned. */
    @Test
    public void aRecycledRowShowsItsOwnCaseTurn() {
        db.insertAlgorithm(CASE, "R U R'", 1L);
        db.insertAlgorithm("oll_dot_02_150x150", "R U R'", 1L);
        // A rotation of 90 is stored under the first case's image name, and the second case has
        // none.
        Prefs.setIntPreference(app, "single_layer_rotation_" + CASE, 90);
        ListView rows = openOwnAlgorithms().findViewById(R.id.user_algorithm_listview);
        // Position 1 is the first inserted algorithm, since the seed sits at 0.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(90f, row.findViewById(R.id.user_algorithm_list_item_image).getRotation(), 0);
        // Passing the previous row as convertView lets the adapter reuse it, so position 2 must
        // reset the rotation to 0.
        row = rows.getAdapter().getView(2, row, rows);
        assertEquals(0f, row.findViewById(R.id.user_algorithm_list_item_image).getRotation(), 0);
    }

    // ---- helpers

    private UserAlgorithmActivity openOwnAlgorithms() {
        Activity main = startMain();
        tap(main, R.id.view_list_user_algorithms);
        return follow(main, UserAlgorithmActivity.class);
    }

    /** Print from the drawer: the storage permission granted, the file name, then the service. */
    private String print(UserAlgorithmActivity list, String fileName) throws Exception {
        tap(list, R.id.action_print_user_algorithms);
        // A permission request is present only when one was made. It is then granted and the
        // result is fed to the activity with request code 1.
        if (shadowOf(list).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
            shadowOf(app).grantPermissions(asked);
            list.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.dialog_filename_entry);
        // The file name field comes prefilled with a name starting UserAlgorithms_, and the test
        // overwrites it.
        assertTrue(name.getText().toString().startsWith("UserAlgorithms_"));
        name.setText(fileName);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent service;
        // Skips other started services until the PdfPrintService intent. The service is then built
        // and its intent handled here, because Robolectric records started services without
        // running them.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service.getComponent() == null || !service.getComponent().getClassName().equals(PdfPrintService.class.getName()));
        // The threads that exist before the service runs are noted. Only the new ones named
        // Thread-N are joined, each for up to 60 s, so the file is complete before it is read.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildIntentService(PdfPrintService.class, service).create().handleIntent();
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(worker) && worker.getName().startsWith("Thread-")) {
                worker.join(60000);
            }
        }
        File pdf = file(fileName);
        // ISO-8859-1 maps every byte to one char, so binary streams in the PDF leave the text
        // matchable. Returns null when no file was written.
        return pdf.exists() ? new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1") : null;
    }

    private static File file(String name) {
        // The PDF lives in OLLPLLTrainer under external storage, with .pdf added to the name.
        return new File(Environment.getExternalStorageDirectory(), "OLLPLLTrainer/" + name + ".pdf");
    }

    private static void assertAboveTheBottomMargin(String pdf) {
        // Captures the y operand of each Td move that is followed by a string. Every text line
        // must start at y 50 or higher.
        Matcher text = Pattern.compile(" (-?\\d+) Td \\(").matcher(pdf);
        while (text.find()) {
            assertTrue(text.group(), Integer.parseInt(text.group(1)) >= 50);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The result of the keyboard screen, back to the list as the system hands it on. */
    private static void returnTo(UserAlgorithmActivity list, AddAlgorithmnActivity add) {
        assertTrue(add.isFinishing());
        // Delivers the keyboard screen's result code and data to the list, matched to the intent
        // that started that screen.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
    }

    /** Long-press on a row, then the entry of the options menu. */
    private static void longPress(ListView list, int row, int option) {
        // row is an index among laid-out children, and option is an index in the options dialog.
        // The 1000 ms idle lets the chosen action finish.
        list.getChildAt(row).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idleFor(1000);
    }

    private static ArrayList<Case> shownRows(UserAlgorithmActivity list) {
        ListView rows = list.findViewById(R.id.user_algorithm_listview);
        ArrayList<Case> shown = new ArrayList<>();
        // Stays empty while the list view is hidden, as it is when the empty-state view is shown.
        for (int i = 0; rows.isShown() && i < rows.getCount(); i++) {
            shown.add((Case) rows.getItemAtPosition(i));
        }
        return shown;
    }

    private static void click(View view) {
        view.performClick();
        idleFor(2000);
    }

    /** Keys by label (moves) or by tag (switch, extras, backspace, ok). */
    private static void keys(Activity add, String... keys) {
        for (String key : keys) {
            // A tag match wins. Otherwise the first tagged TextView in breadth-first order whose
            // label equals the key is pressed, so move keys must carry some tag to be found.
            View pressed = byTag(add, key);
            for (View v : views(add.getWindow().getDecorView())) {
                if (pressed == null && v instanceof TextView && v.getTag() != null && ((TextView) v).getText().toString().equals(key)) {
                    pressed = v;
                }
            }
            click(pressed);
        }
    }

    private static String entry(Activity add) {
        return ((TextView) add.findViewById(R.id.algorithmn_entry)).getText().toString();
    }

    private static View byTag(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static View byText(Activity activity, String text) {
        // Finds the first TextView in breadth-first order whose text is exactly the given one, and
        // fails the test if there is none.
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static int images(View root) {
        int count = 0;
        // Counts the ImageViews under root, root included.
        for (View v : views(root)) {
            count += v instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    private static ArrayList<View> views(View root) {
        ArrayList<View> all = new ArrayList<>();
        all.add(root);
        // A breadth-first walk: the list grows while it is read, so appended children are visited
        // in turn, with the root at index 0.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    all.add(group.getChildAt(c));
                }
            }
        }
        return all;
    }
}

/*
 * Each test opens the timer from the main page's tile, or from an intent, drives it with synthetic
 * touches on the pad views and waits with idleFor. It then checks the screen or the rows read back
 * through DatabaseHelper. openTimer and timerFromTile store main and timerIntent, which
 * assertCountAfterLeaving needs, so that helper works only after one of them has run. The dialog
 * helpers always act on the latest AlertDialog, so the step that opens a dialog must come before
 * the helper that fills or clicks it. Preferences written with pref before openTimer shape how the
 * activity starts.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.MainActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TimerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.TimeFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Session;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timer (issue 5), with times made by touches on the pads. The timer reads
 * System.currentTimeMillis(), which follows Robolectric's clock only in instrumented classes. A
 * saved time is the last 50 ms tick's, and the first tick comes after a frame: hence the
 * tolerance of one tick.
 */
@Config(instrumentedPackages = "de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TimerActivity")
public class TimerTest extends AppTest {
    /**
     * The twelve quarter turns of the six faces, with no double turns, wide turns or rotations;
     * generated scrambles must use only these tokens.
     */
    private static final List<String> FACE_TURNS = Arrays.asList("B", "B'", "D", "D'", "F", "F'", "L", "L'", "R", "R'", "U", "U'");
    private MainActivity main;
    private Intent timerIntent;
    /**
     * Counts player creations made through the listener set in sound(). JUnit builds a new test
     * instance per test, so each test starts at 0.
     */
    private int pings;

    /** The host plays R.raw.ping; each ping creates a player. */
    @Before
    public void sound() {
        // Registers the ping resource's URI as a 300 ms clip with no preparation delay, so the
        // shadow player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ping),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // The listener runs once per created player, so pings equals the number of pings the timer
        // has started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> pings++);
    }

    /** From the start: trainings page, timer tile. */
    private TimerActivity openTimer() {
        // Kept in the field, because assertCountAfterLeaving later delivers the result to this
        // instance and reads its tile.
        main = startMain();
        return timerFromTile();
    }

    private TimerActivity timerFromTile() {
        tap(main, R.id.view_list_timer);
        // The intent the main page asked to start is kept so the result can be delivered against
        // the same request.
        timerIntent = startedIntent(main, TimerActivity.class);
        // Robolectric only records the started intent, so the timer is built here from that
        // intent.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, timerIntent).setup().get();
        idle();
        return timer;
    }

    /** Back leaves the timer; the main page gets the result. Its count is read on a worker thread. */
    private void assertCountAfterLeaving(TimerActivity timer, String count) throws InterruptedException {
        // Back must finish the activity; the result then goes to main as RESULT_CANCELED with no
        // data.
        timer.onBackPressed();
        assertTrue(timer.isFinishing());
        shadowOf(main).receiveResult(timerIntent, Activity.RESULT_CANCELED, null);
        // Polls up to 100 times with 20 ms sleeps, about 2 s of real time, idling the looper each
        // round so the worker's posted update can land. The assertEquals after it reports the last
        // text seen.
        for (int i = 0; i < 100 && !count.equals(text(main, R.id.view_list_timer_count)); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(count, text(main, R.id.view_list_timer_count));
    }

    private static void touch(Activity a, int viewId, int action) {
        // Down time and event time are both now, and x and y are 1,1, so the point lies inside the
        // view.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        a.findViewById(viewId).dispatchTouchEvent(event);
        // Recycling after dispatch returns the event to the pool; idle() then runs what the touch
        // posted.
        event.recycle();
        idle();
    }

    /** Both hands on the pads, then both lifted. */
    private static void start(Activity a) {
        // Both pads are pressed before either is lifted, so the start state is reached; the left
        // pad is lifted first.
        touch(a, R.id.timer_hand_left, ACTION_DOWN);
        touch(a, R.id.timer_hand_right, ACTION_DOWN);
        touch(a, R.id.timer_hand_left, ACTION_UP);
        touch(a, R.id.timer_hand_right, ACTION_UP);
    }

    /** A solve of millis stopped by a touch on the screen, then the note dialog's OK. */
    private static void solve(Activity a, long millis, String note) {
        // The clock starts at the first lift inside start(); idleFor(millis) is then the expected
        // duration.
        start(a);
        idleFor(millis);
        touch(a, R.id.timer_main_layout, ACTION_DOWN);
        // The latest dialog is the note dialog opened by the stopping touch, and its view is the
        // EditText itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(note);
        // OK saves the time together with the typed note.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The idle after the click lets saves and screen updates posted by the click run before the
     * test reads them.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View dialogView() {
        return shadowOf(dialog()).getView();
    }

    /**
     * Looks up the view in the latest dialog's custom view, so it must be called while the
     * settings dialog is still open.
     */
    private static void check(int viewId, boolean checked) {
        ((CheckBox) dialogView().findViewById(viewId)).setChecked(checked);
    }

    private static void type(int viewId, String text) {
        ((EditText) dialogView().findViewById(viewId)).setText(text);
    }

    private List<Session> times() {
        // A new helper per call, so every read sees the rows saved up to then.
        return new DatabaseHelper(app).getTimes();
    }

    private static void assertNear(long expected, long actual) {
        // Uses JUnit's double overload with delta 50, one tick. For example, an expected 5000
        // accepts any value from 4950 to 5050.
        assertEquals(expected, actual, 50);
    }

    private static String text(View v, int viewId) {
        return ((TextView) v.findViewById(viewId)).getText().toString();
    }

    private static String text(Activity a, int viewId) {
        return text(a.getWindow().getDecorView(), viewId);
    }

    private static boolean shown(Activity a, int viewId) {
        return a.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the resource id the panel's background was created from, so the tests can compare it
     * with the R.drawable colour panels.
     */
    private static int panel(Activity a) {
        return shadowOf(a.findViewById(R.id.container_panel).getBackground()).getCreatedFromResId();
    }

    /**
     * commit() writes synchronously, so the value is stored before the activity reads it. Any
     * non-Boolean is cast to Integer, so a String would throw ClassCastException.
     */
    private void pref(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, (Integer) value).commit();
        }
    }

    /**
     * A 3 s countdown keeps waits short. The start window follows after about 3000 ms, which is
     * why the tests that use it wait 3100 ms.
     */
    private void inspectionOf3Seconds() {
        pref("action_timer_activity_inspection_timer", true);
        pref("action_timer_activity_inspection_seconds", 3);
    }

    // -- one test per job

    /** Job 1: two pads, the hint follows, lift to start, a touch stops, saved with the note. */
    @Test
    public void twoHandSolveIsSavedWithItsNote() {
        TimerActivity timer = openTimer();
        // With no pad touched, the hint asks for both fingers; each press moves it one step.
        assertEquals(app.getString(R.string.timer_trigger_fingers), text(timer, R.id.timer_window_text));
        touch(timer, R.id.timer_hand_left, ACTION_DOWN);
        assertEquals(app.getString(R.string.timer_trigger_one_more_to_go), text(timer, R.id.timer_window_text));
        touch(timer, R.id.timer_hand_right, ACTION_DOWN);
        assertEquals(app.getString(R.string.timer_trigger_release_to_start), text(timer, R.id.timer_window_text));
        // The lift starts the solve: the running text appears and the pads are hidden.
        touch(timer, R.id.timer_hand_left, ACTION_UP);
        touch(timer, R.id.timer_hand_right, ACTION_UP);
        assertTrue(shown(timer, R.id.timer_running_text));
        assertFalse(shown(timer, R.id.timer_hand_buttons));
        idleFor(5000);
        touch(timer, R.id.timer_main_layout, ACTION_DOWN);
        ((EditText) dialogView()).setText("PB");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        List<Session> times = times();
        assertEquals(1, times.size());
        assertNear(5000, times.get(0).getDuration());
        assertEquals("PB", times.get(0).getNotice());
        // After saving, the window shows the formatted duration of the stored row, not the live
        // clock, and the pads come back.
        assertEquals(TimeFormatter.formatDuration(times.get(0).getDuration()), text(timer, R.id.timer_window_text));
        assertTrue(shown(timer, R.id.timer_hand_buttons));
    }

    /** Job 2: single-touch mode from the drawer, one pad, the release starts. */
    @Test
    public void singleTouchModeStartsOnRelease() {
        TimerActivity timer = openTimer();
        // The drawer entry switches to single mode and swaps the double-pad container for the
        // single one.
        tap(timer, R.id.action_timer_activity_single_touch);
        assertTrue(shown(timer, R.id.timer_container_single_hand));
        assertFalse(shown(timer, R.id.timer_container_double_hands));
        assertEquals(app.getString(R.string.timer_trigger_finger), text(timer, R.id.timer_window_text));
        touch(timer, R.id.timer_hand_single, ACTION_DOWN);
        assertEquals(app.getString(R.string.timer_trigger_release_to_start), text(timer, R.id.timer_window_text));
        touch(timer, R.id.timer_hand_single, ACTION_UP);
        idleFor(2000);
        touch(timer, R.id.timer_main_layout, ACTION_DOWN);
        // The negative button skips the note but still saves the time, with an empty notice.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);

        assertNear(2000, times().get(0).getDuration());
        assertEquals("", times().get(0).getNotice());
    }

    /** Job 3: settings dialog, countdown with colours and pings, start window, a solve in it. */
    @Test
    public void inspectionCountsDownThenOpensTheStartWindow() {
        TimerActivity timer = openTimer();
        // The settings dialog turns inspection on with 10 seconds and the skip button; OK swaps
        // the pads for the inspection container.
        tap(timer, R.id.action_timer_activity_inspection_timer);
        check(R.id.dialog_inspection_time_use, true);
        check(R.id.dialog_inspection_show_skip_inspection_button, true);
        type(R.id.dialog_inspection_time_seconds, "10");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(timer, R.id.timer_container_inspection_timer));
        assertFalse(shown(timer, R.id.timer_container_double_hands));

        // Clicking the inspection button starts the countdown, and its label turns into the stop
        // text.
        timer.findViewById(R.id.timer_inspection_timer).performClick();
        // Timeline with 10 s: at 1 s there are 9.x s left, the panel is green and there is no
        // ping; at 6 s it is yellow with ping 1; at 8 s red with ping 2; at 10.1 s comes ping 3,
        // the panel turns white and the pads appear.
        idleFor(1000);
        assertEquals(app.getString(R.string.stop_inspection_time), text(timer, R.id.timer_inspection_timer_text));
        assertTrue(text(timer, R.id.timer_window_text).startsWith("00h 00m 09."));
        assertTrue(shown(timer, R.id.timer_skip_inspection));
        assertEquals(R.drawable.container_panel_timing_green, panel(timer));
        assertEquals(0, pings);
        idleFor(5000);
        assertEquals(R.drawable.container_panel_timing_yellow, panel(timer));
        assertEquals(1, pings);
        idleFor(2000);
        assertEquals(R.drawable.container_panel_timing_red, panel(timer));
        assertEquals(2, pings);
        idleFor(2100);
        assertEquals(3, pings);
        assertEquals(R.drawable.container_panel_timing_white, panel(timer));
        assertTrue(shown(timer, R.id.timer_container_double_hands));

        // A solve inside the start window is saved normally; afterwards the screen returns to the
        // inspection container rather than the pads.
        solve(timer, 1500, "");
        assertNear(1500, times().get(0).getDuration());
        assertTrue(shown(timer, R.id.timer_container_inspection_timer));
    }

    /** Job 4: a scramble from the chosen sets and length, tap for a new one, saved with the time. */
    @Test
    public void scramblerShowsAScrambleThatIsSavedWithTheTime() {
        TimerActivity timer = openTimer();
        // The scrambler is hidden until it is turned on in its dialog.
        assertFalse(shown(timer, R.id.timer_scrambler_container));
        tap(timer, R.id.action_timer_activity_show_scrambler);
        check(R.id.dialog_scrambler_use, true);
        // With downs and rotations off, only the face turns remain; the length is set to 12 moves.
        check(R.id.dialog_scrambler_use_downs, false);
        check(R.id.dialog_scrambler_use_rotations, false);
        type(R.id.dialog_scrambler_length, "12");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(shown(timer, R.id.timer_scrambler_container));
        String first = text(timer, R.id.timer_scrambler_text);
        List<String> moves = Arrays.asList(first.split(" "));
        assertEquals(12, moves.size());
        // containsAll fails if any token is not one of the twelve; the scramble is the failure
        // message.
        assertTrue(first, FACE_TURNS.containsAll(moves));

        // Tapping the scramble replaces it, and the test expects the new one to differ.
        tap(timer, R.id.timer_scrambler_container);
        String scramble = text(timer, R.id.timer_scrambler_text);
        assertNotEquals(first, scramble);
        solve(timer, 1000, "");
        // The saved algorithm is the scramble shown when the solve started; once the time is
        // saved, a new scramble is shown.
        assertEquals(scramble, times().get(0).getAlgorithm());
        assertNotEquals(scramble, text(timer, R.id.timer_scrambler_text));
    }

    /** Job 5: the times drawer, newest first; tap for details; long-press to edit a note and delete. */
    @Test
    public void timesListShowsEditsAndDeletesTimes() {
        TimerActivity timer = openTimer();
        // Two solves with distinct notes let the list's order be checked: the newer "second" comes
        // first.
        solve(timer, 1000, "first");
        solve(timer, 2000, "second");
        tap(timer, R.id.action_timer_activity_show_times);
        ListView list = timer.findViewById(R.id.timer_times_list);
        assertTrue(list.isShown());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("second", ((Session) list.getAdapter().getItem(0)).getNotice());

        // Position 1 is the older solve. Its details dialog must match times().get(1), which shows
        // that getTimes also lists the newest first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(TimeFormatter.formatDuration(times().get(1).getDuration()), text(dialogView(), R.id.timer_time_count_text));
        assertEquals("first", text(dialogView(), R.id.timer_time_notice_text));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        // A long press opens the options list, and item 2 opens the note editor; the idle lets
        // that dialog show.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        shadowOf(dialog()).clickOnItem(2);
        idle();
        ((EditText) dialogView()).setText("edited");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("edited", times().get(1).getNotice());

        // A long press on the newest row and options item 4 deletes it. Afterwards the database
        // and the adapter each hold one row: the edited older one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(dialog()).clickOnItem(4);
        idleFor(1000);
        assertEquals(1, times().size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("edited", ((Session) list.getAdapter().getItem(0)).getNotice());
    }

    /** Job 6: best, average of all and of the last 3, 5, 10, and the diagram. */
    @Test
    public void statisticsShowBestAndAverages() {
        TimerActivity timer = openTimer();
        // Four solves of 1000, 2000, 3000 and 6000 ms; times() lists them newest first.
        for (long millis : new long[]{1000, 2000, 3000, 6000}) {
            solve(timer, millis, "");
        }
        tap(timer, R.id.action_timer_activity_show_statistics);
        long[] t = times().stream().mapToLong(Session::getDuration).toArray();
        // Confirms the order: t[0] is the 6000 ms solve and t[3] the 1000 ms one, which is also
        // the best.
        assertNear(6000, t[0]);
        View stats = dialogView();
        assertEquals(TimeFormatter.formatDuration(t[3]), text(stats, R.id.timer_statistics_best_time));
        // Worked numbers: all four average about 12000/4 = 3000. The last three are 6000+3000+2000
        // = 11000, /3 = 3666 with integer division. The last five and last ten, with only four
        // times, use all four and give 3000.
        assertEquals(TimeFormatter.formatDuration((t[0] + t[1] + t[2] + t[3]) / 4), text(stats, R.id.timer_statistics_avg_time));
        assertEquals(TimeFormatter.formatDuration((t[0] + t[1] + t[2]) / 3), text(stats, R.id.timer_statistics_avg_time_three));
        assertEquals(TimeFormatter.formatDuration((t[0] + t[1] + t[2] + t[3]) / 4), text(stats, R.id.timer_statistics_avg_time_five));
        assertEquals(TimeFormatter.formatDuration((t[0] + t[1] + t[2] + t[3]) / 4), text(stats, R.id.timer_statistics_avg_time_ten));
        View diagram = stats.findViewById(R.id.timer_statistics_diagram);
        // The diagram must have been laid out with a height; drawing it into a bitmap runs its
        // drawing code, and the test fails if that throws.
        assertTrue(diagram.getHeight() > 0);
        diagram.draw(new Canvas(Bitmap.createBitmap(diagram.getWidth(), diagram.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Job 7: clear all times after the confirm dialog; the timer tile's count follows. */
    @Test
    public void clearingTimesResetsTheTilesCount() throws Exception {
        TimerActivity timer = openTimer();
        solve(timer, 1000, "");
        solve(timer, 1000, "");
        // Leaving with two saved times must make the tile on the main page show 2.
        assertCountAfterLeaving(timer, "2");

        // Opening the timer again from the tile also stores a new timerIntent for the second
        // check.
        timer = timerFromTile();
        tap(timer, R.id.action_timer_activity_clear_times);
        // The confirm dialog shows the clear-times question; only its OK empties the table.
        assertEquals(app.getString(R.string.action_timer_activity_ask_clear_times), shadowOf(dialog()).getMessage().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, times().size());
        assertCountAfterLeaving(timer, "0");
    }

    /** Job 8: the drawer's shortcut entry asks the launcher for a shortcut that opens the timer. */
    @Test
    public void shortcutFromTheDrawerOpensTheTimer() {
        TimerActivity timer = openTimer();
        tap(timer, R.id.action_timer_activity_create_shortcut);
        // The newest broadcast is the shortcut request, and its name extra is the timer's title.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(app.getString(R.string.text_timer_title), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(app.getString(R.string.shortcut_created), ShadowToast.getTextOfLatestToast());

        // The nested intent targets TimerActivity, and opening it shows the timer in its first
        // state.
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(TimerActivity.class.getName(), shortcut.getComponent().getClassName());
        TimerActivity fromShortcut = Robolectric.buildActivity(TimerActivity.class, shortcut).setup().get();
        assertEquals(app.getString(R.string.timer_trigger_fingers), text(fromShortcut, R.id.timer_window_text));
    }

    // -- rules, branches and error paths of the jobs

    /** The second hand's release must not restart the clock. */
    @Test
    public void solveIsTimedFromTheFirstLift() {
        TimerActivity timer = openTimer();
        // Left lifted at 0 ms, right lifted at 1000 ms, stopped at 3000 ms. A saved time near 3000
        // shows the clock started at the first lift.
        touch(timer, R.id.timer_hand_left, ACTION_DOWN);
        touch(timer, R.id.timer_hand_right, ACTION_DOWN);
        touch(timer, R.id.timer_hand_left, ACTION_UP);
        idleFor(1000);
        touch(timer, R.id.timer_hand_right, ACTION_UP);
        idleFor(2000);
        touch(timer, R.id.timer_main_layout, ACTION_DOWN);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNear(3000, times().get(0).getDuration());
    }

    /** With the note dialog turned off in the drawer, Back stops the solve and saves it at once. */
    @Test
    public void backStopsAndSavesAtOnceWithTheNoteDialogOff() {
        TimerActivity timer = openTimer();
        tap(timer, R.id.action_timer_activity_show_notice_dialog);
        // After the tap, the drawer entry's checkbox is unchecked, meaning the note dialog is off.
        assertFalse(((CheckBox) timer.findViewById(R.id.action_timer_activity_show_notice_dialog).findViewById(R.id.drawer_menu_entry_text)).isChecked());
        start(timer);
        idleFor(1500);
        // Back stops the running solve and saves it without a dialog; the activity stays open.
        timer.onBackPressed();
        assertFalse(timer.isFinishing());
        assertEquals(1, times().size());
        assertNear(1500, times().get(0).getDuration());
    }

    /** Back during a solve that followed an inspection stops and saves it; the next Back leaves. */
    @Test
    public void backDuringASolveAfterInspectionStopsAndSavesIt() {
        inspectionOf3Seconds();
        TimerActivity timer = openTimer();
        timer.findViewById(R.id.timer_inspection_timer).performClick();
        // 3100 ms covers the 3 s countdown, so the start window is open when the pads are pressed.
        idleFor(3100);
        start(timer);
        idleFor(2000);
        // Back stops the solve and opens the note dialog; its OK saves about 2000 ms.
        timer.onBackPressed();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, times().size());
        assertNear(2000, times().get(0).getDuration());
        assertTrue(shown(timer, R.id.timer_container_inspection_timer));
        // With nothing running, the same Back now leaves.
        timer.onBackPressed();
        assertTrue(timer.isFinishing());
    }

    /** Back cancels the countdown, and the start window after a skip, without leaving. */
    @Test
    public void backCancelsTheCountdownAndTheStartWindowAfterASkip() {
        inspectionOf3Seconds();
        pref("action_timer_activity_inspection_skip_button", true);
        TimerActivity timer = openTimer();
        timer.findViewById(R.id.timer_inspection_timer).performClick();
        // Back 500 ms into the countdown stops it. The next 5000 ms pass the countdown's end with
        // no new ping, a white panel and the start label again.
        idleFor(500);
        int pinged = pings;
        timer.onBackPressed();
        idleFor(5000);
        assertEquals(app.getString(R.string.start_inspection_time), text(timer, R.id.timer_inspection_timer_text));
        assertEquals(R.drawable.container_panel_timing_white, panel(timer));
        assertEquals(pinged, pings);

        timer.findViewById(R.id.timer_inspection_timer).performClick();
        idleFor(500);
        // Skip opens the start window before the countdown ends.
        timer.findViewById(R.id.timer_skip_inspection).performClick();
        idle();
        assertTrue(shown(timer, R.id.timer_container_double_hands));
        // Back closes that start window and returns to the inspection container instead of
        // finishing.
        timer.onBackPressed();
        assertFalse(timer.isFinishing());
        assertTrue(shown(timer, R.id.timer_container_inspection_timer));
    }

    /** The start window closes after 3 s, unless the settings say to wait without limit. */
    @Test
    public void startWindowClosesAfterThreeSecondsUnlessWaitingWithoutLimit() {
        inspectionOf3Seconds();
        TimerActivity timer = openTimer();
        timer.findViewById(R.id.timer_inspection_timer).performClick();
        // 3100 ms to reach the start window, then 3100 ms more and it has closed again.
        idleFor(3100);
        assertTrue(shown(timer, R.id.timer_container_double_hands));
        idleFor(3100);
        assertTrue(shown(timer, R.id.timer_container_inspection_timer));

        // Written while the activity runs; the test relies on the key being read after onCreate.
        pref("custom_settings_action_timer_activity_inspection_timer_start_wait", true);
        timer.findViewById(R.id.timer_inspection_timer).performClick();
        idleFor(3100);
        // 13.1 s after the countdown started, the start window is still open.
        idleFor(10000);
        assertTrue(shown(timer, R.id.timer_container_double_hands));
    }

    /** Statistics need two times and include the solve just saved. */
    @Test
    public void statisticsIncludeTheSolveJustSaved() {
        TimerActivity timer = openTimer();
        solve(timer, 1000, "");
        tap(timer, R.id.action_timer_activity_show_statistics);
        // With one saved time, the statistics dialog shows only the no-data message.
        assertEquals(app.getString(R.string.timer_no_statistics_data), shadowOf(dialog()).getMessage().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        solve(timer, 3000, "");
        tap(timer, R.id.action_timer_activity_show_statistics);
        long[] t = times().stream().mapToLong(Session::getDuration).toArray();
        // With 1000 and 3000 ms, the average is about (3000+1000)/2 = 2000, so the solve just
        // saved is counted.
        assertEquals(TimeFormatter.formatDuration((t[0] + t[1]) / 2), text(dialogView(), R.id.timer_statistics_avg_time));
    }

    /** A time's options: share "scramble, time, note"; from the details, put its scramble back. */
    @Test
    public void optionsShareTheTimeAndReuseItsScramble() {
        // The scrambler is on with 6 moves from the preferences; the scramble is read before the
        // solve that saves it.
        pref("action_timer_activity_show_scrambler", true);
        pref("action_timer_activity_show_scrambler_length", 6);
        TimerActivity timer = openTimer();
        String scramble = text(timer, R.id.timer_scrambler_text);
        solve(timer, 1000, "note");
        tap(timer, R.id.action_timer_activity_show_times);
        ListView list = timer.findViewById(R.id.timer_times_list);

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Options item 3 shares the row: the scramble, the formatted time and the note, joined by
        // ", ".
        shadowOf(dialog()).clickOnItem(3);
        Intent share = shadowOf(timer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(scramble + ", " + TimeFormatter.formatDuration(times().get(0).getDuration()) + ", note",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The details dialog's negative button opens a further list, whose item 1 puts this row's
        // scramble back.
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        shadowOf(dialog()).clickOnItem(1);
        frames(timer, 600);
        // The times drawer is closed, and the old scramble replaces the one drawn after the solve.
        assertFalse(list.isShown());
        assertEquals(scramble, text(timer, R.id.timer_scrambler_text));
    }

    /** Scrambler settings: with no move set chosen, face turns are used (with a note); 50 moves at most. */
    @Test
    public void scramblerSettingsKeepOneMoveSetAndCapTheLength() {
        TimerActivity timer = openTimer();
        tap(timer, R.id.action_timer_activity_show_scrambler);
        check(R.id.dialog_scrambler_use, true);
        // All three move sets are turned off and 80 moves are asked for.
        check(R.id.dialog_scrambler_use_ups, false);
        check(R.id.dialog_scrambler_use_downs, false);
        check(R.id.dialog_scrambler_use_rotations, false);
        type(R.id.dialog_scrambler_length, "80");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        // A toast reports that no set was chosen. Face turns are used instead, and 80 is capped to
        // 50 moves.
        assertEquals(app.getString(R.string.timer_no_use_notations), ShadowToast.getTextOfLatestToast());
        List<String> moves = Arrays.asList(text(timer, R.id.timer_scrambler_text).split(" "));
        assertEquals(50, moves.size());
        assertTrue(FACE_TURNS.containsAll(moves));
    }
}

/*
 * Robolectric tests that drive the main screen the way a user would: each test starts it with
 * startMain, acts through taps, fake pager drags, synthetic touch events and back presses, then
 * checks the pager position, stored preferences, toasts, dialogs and the intents recorded on the
 * activity's shadow. Started intents are read off the shadow in order, so every read consumes one
 * and later reads see only what came after. Where a target screen must also come up, it is built
 * with Robolectric.buildActivity from the very intent the main screen recorded, so it sees the
 * same extras. Private helpers at the end walk view trees by type and synthesize an edge swipe.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.AboutAppActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.AlgorithmSearchActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ChangelogActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.LastLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.MainActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.NotationActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.OneTimeNoticeActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.PleaseRateDialogActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.SettingsActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ShopActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TimerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TrainingShowcaseActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.Tut2LookOLLPLLActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TutLastLayerThreeActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.UserAlgorithmActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the main screen with its five pages and its drawer, settings, about, changelog and
 * the rate prompt.
 */
public class MainScreenTest extends AppTest {

    @Test
    public void firstStartOpensAlgorithmsPageAndTheWelcomeNoticeOnce() {
        // On a first start the pager is expected on index 2, and the tab headline must name that
        // page.
        MainActivity main = startMain();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_section_view_pager)).getCurrentItem());
        assertEquals(main.getString(R.string.main_page_title_algorithms), text(main, R.id.main_page_tab_headline_current));

        // The welcome notice is told apart from other notices only by the layout passed in
        // "view_layout_resource"; the default 0 makes a missing extra fail the check.
        Intent notice = startedIntent(main, OneTimeNoticeActivity.class);
        assertEquals(R.layout.one_time_notice_app_first_run, notice.getIntExtra("view_layout_resource", 0));
        OneTimeNoticeActivity welcome = Robolectric.buildActivity(OneTimeNoticeActivity.class, notice).setup().get();
        // find returns the first Button in depth-first order, which is expected to dismiss the
        // notice.
        find(welcome.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(welcome.isFinishing());

        // A second start in the same test must start no activity at all, so whatever the first
        // start left behind is what keeps the notice from showing again.
        MainActivity again = startMain();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void tabsAndSwipesSwitchPagesAndEachTileOpensItsScreen() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.main_section_view_pager);
        // A negative drag moves towards the next page; 80% of the width is enough to pass the
        // halfway point, so the pager goes from index 2 to 3.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        // Lets the settle animation run out; reading the current item earlier could still give the
        // old page.
        idleFor(2000);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getString(R.string.main_page_title_support), text(main, R.id.main_page_tab_headline_current));
        // The page reached by swiping is expected to be stored under
        // "custom_settings_main_page_selected" as its index, 3 here.
        assertEquals(3, (int) Prefs.getIntPreference(main, "custom_settings_main_page_selected", 0));

        tap(main, R.id.tab_training);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.main_page_title_trainings), text(main, R.id.main_page_tab_headline_current));

        // Tiles are tapped in groups, each after tapping the tab of the page that holds them; the
        // timer and training tiles belong to the training page selected just above.
        assertOpens(main, R.id.view_list_timer, TimerActivity.class);
        assertOpens(main, R.id.view_list_training, TrainingShowcaseActivity.class);
        tap(main, R.id.tab_quick_access);
        assertOpens(main, R.id.view_list_algorithm_search, AlgorithmSearchActivity.class);
        tap(main, R.id.tab_algorithms);
        // The OLL and PLL tiles open the same screen and differ only in the
        // "intent_parameter_layer_type" extra.
        assertEquals("layer_type_oll", assertOpens(main, R.id.view_list_oll, LastLayerActivity.class).getStringExtra("intent_parameter_layer_type"));
        assertEquals("layer_type_pll", assertOpens(main, R.id.view_list_pll, LastLayerActivity.class).getStringExtra("intent_parameter_layer_type"));
        assertOpens(main, R.id.view_list_user_algorithms, UserAlgorithmActivity.class);
        tap(main, R.id.tab_support);
        assertOpens(main, R.id.view_list_shop, ShopActivity.class);
        // The remove-commercials button opens the same shop as the shop tile but names its item in
        // "inAppItemId".
        assertEquals("rid_commercials", assertOpens(main, R.id.shop_button_remove_commercials, ShopActivity.class).getStringExtra("inAppItemId"));
        tap(main, R.id.tab_tutorials);
        assertOpens(main, R.id.view_list_notation, NotationActivity.class);
        assertOpens(main, R.id.view_list_lastlayerthree, TutLastLayerThreeActivity.class);
        assertOpens(main, R.id.view_list_2lollpll, Tut2LookOLLPLLActivity.class);
    }

    @Test
    public void drawerOpensBySwitchAndSwipeAndBackClosesItThenBackTwiceLeaves() {
        MainActivity main = startMain();
        // The DrawerLayout is reached as the parent of the menu view, so this breaks if the menu
        // is nested deeper.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_menu).getParent();
        View menu = main.findViewById(R.id.drawer_menu);

        tap(main, R.id.main_page_action_bar_menu_switch);
        assertTrue(drawer.isDrawerOpen(menu));
        // Two back presses while the drawer is open must leave it closed and the activity not
        // finishing; back is not allowed to start leaving while the drawer is open.
        main.onBackPressed();
        main.onBackPressed();
        // Runs frames for the drawer's close animation before its state is read.
        frames(main, 1000);
        assertFalse(drawer.isDrawerOpen(menu));
        assertFalse(main.isFinishing());

        // Opens the drawer by touch alone, without the menu switch.
        swipeFromLeftEdge(drawer);
        frames(main, 1000);
        assertTrue(drawer.isDrawerOpen(menu));
        tap(main, R.id.main_page_action_bar_menu_switch);
        assertFalse(drawer.isDrawerOpen(menu));

        // With the drawer closed, the first back only shows the close_click toast and the second
        // finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.close_click), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachDrawerEntryOfTheMainScreenRuns() {
        MainActivity main = startMain();
        // Drops the intents the start itself recorded, so every read below gets the intent of the
        // drawer entry just tapped.
        shadowOf(main).clearNextStartedActivities();

        tap(main, R.id.action_settings);
        // Settings is the only entry here started for a result, with request code 1.
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        tap(main, R.id.action_impressum);
        assertEquals(AboutAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.action_changelog);
        assertEquals(ChangelogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.action_shop);
        // The plain shop entry carries no "inAppItemId", unlike remove-ads and donate.
        assertNull(shadowOf(main).getNextStartedActivity().getStringExtra("inAppItemId"));
        tap(main, R.id.action_rid_commercials);
        assertEquals("rid_commercials", shadowOf(main).getNextStartedActivity().getStringExtra("inAppItemId"));
        tap(main, R.id.action_donate);
        assertEquals("donation_100", shadowOf(main).getNextStartedActivity().getStringExtra("inAppItemId"));

        tap(main, R.id.action_share);
        // Sharing goes through a chooser; the actual ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + main.getPackageName()));
        tap(main, R.id.action_rate);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        tap(main, R.id.action_user_algorithms_create_shortcut);
        // The shortcut is sent as a broadcast, so it is read from the application shadow; index 0
        // relies on it being the first broadcast of this test.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(MainActivity.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertEquals(main.getString(R.string.shortcut_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsHoldEveryKeyTheCodeReadsAndAnalyticsOnGivesItsNotice() {
        MainActivity main = startMain();
        tap(main, R.id.action_settings);
        // The settings screen is built from the intent recorded by the main screen's
        // start-for-result.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Every key listed must resolve to a preference on the settings screen; passing the key as
        // the message makes a failure name the missing one.
        for (String key : new String[]{"use_google_analytics", "double_click_close", "show_quick_navigation",
                "colorize_algorithm_parentheses", "common_regulary_algorithms", "common_regulary_algorithms_e",
                "common_regulary_algorithms_m", "common_regulary_algorithms_s", "common_regulary_algorithms_w",
                "single_layer_hide_base_algorithms_all"}) {
            assertNotNull(key, ((PreferenceActivity) settings).findPreference(key));
        }

        // Setting false first makes the following true a real change, and that change is expected
        // to leave a dialog showing.
        Prefs.setBooleanPreference(settings, "use_google_analytics", false);
        Prefs.setBooleanPreference(settings, "use_google_analytics", true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aboutShowsItsRowsAndTheVersionRowOpensTheChangelog() {
        MainActivity main = startMain();
        tap(main, R.id.action_impressum);
        AboutAppActivity about = follow(main, AboutAppActivity.class);
        View version = about.findViewById(R.id.activity_about_app_item_version);
        // The version row shows the version in dotted form, while the changelog's first row,
        // checked below, shows the same values as name and code in parentheses.
        assertEquals("1.16.g.60", ((TextView) version.findViewById(R.id.activity_about_app_text)).getText().toString());
        View name = about.findViewById(R.id.activity_about_app_item_name);
        assertEquals(about.getString(R.string.app_name), ((TextView) name.findViewById(R.id.activity_about_app_title)).getText().toString());

        // A click on the version row is expected to lead to the changelog.
        version.performClick();
        ChangelogActivity changelog = follow(about, ChangelogActivity.class);
        ListView rows = changelog.findViewById(R.id.changelog_listview);
        assertEquals("1.16.g (60)", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        // The second changelog row is expected to be an entry text, not another header.
        assertTrue(((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString().startsWith("Learn"));
    }

    @Test
    public void theRatePromptOpensOnThe31stStartAndNoThanksStopsIt() {
        // Thirty starts must not prompt; assertNoStart drains every intent each start recorded,
        // not just the first.
        for (int start = 1; start <= 30; start++) {
            MainActivity main = startMain();
            assertNoStart(main, PleaseRateDialogActivity.class);
        }
        MainActivity main = startMain();
        PleaseRateDialogActivity rate = follow(main, PleaseRateDialogActivity.class);
        // The prompt must hold exactly two buttons, and the first in depth-first order is expected
        // to be the one that declines for good.
        assertEquals(2, count(rate.getWindow().getDecorView(), Button.class));
        find(rate.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(rate.isFinishing());
        // Read with default true, so the check fails unless the decline wrote false.
        assertFalse(Prefs.getPreferences(rate).getBoolean("please_rate_dialog_show", true));
    }

    /**
     * Taps a tile, checks that the next started intent targets screen, builds that screen from the
     * intent to prove it comes up with those extras, and returns the intent for checks on its
     * extras.
     */
    private Intent assertOpens(MainActivity main, int tileId, Class<? extends Activity> screen) {
        tap(main, tileId);
        Intent intent = startedIntent(main, screen);
        assertNotNull(Robolectric.buildActivity(screen, intent).setup().get());
        idle();
        return intent;
    }

    /**
     * Consumes every recorded intent; intents without a component are skipped, so only explicit
     * starts of screen fail the check.
     */
    private static void assertNoStart(Activity from, Class<? extends Activity> screen) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            assertFalse(intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()));
        }
    }

    /**
     * Presses at x=2 on the vertical middle, moves 30 px every 10 ms for ten steps and lifts at
     * x=302 after 120 ms; step 10 gives 2 + 10 × 30 = 302 at 100 ms.
     */
    private static void swipeFromLeftEdge(DrawerLayout drawer) {
        long down = SystemClock.uptimeMillis();
        float y = drawer.getHeight() / 2f;
        drawer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int step = 1; step <= 10; step++) {
            drawer.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 2 + step * 30, y, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 302, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pre-order depth-first search: the root is returned if it matches, otherwise the first match
     * among its children in order, or null if nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts the root and every descendant at any depth that is an instance of type.
     */
    private static int count(View view, Class<? extends View> type) {
        int count = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return count;
    }
}

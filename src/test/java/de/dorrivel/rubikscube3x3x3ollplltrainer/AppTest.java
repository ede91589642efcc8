/*
 * Sets up each Robolectric test so it behaves like a fresh start of the app's process. Before
 * every test it binds the store's billing intent to a BillingStoreStandIn, makes AsyncTask work
 * run at once on the calling thread, and clears the static "instance" field of four app
 * singletons. The helpers then give subclasses one way to run the app: start the main activity,
 * follow the intents it queues, tap views while drawing frames, and advance the paused main
 * looper. Nothing moves unless a helper idles the looper, so every action needs a following idle,
 * idleFor or frames call.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingStoreStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.MainActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.AlgorithmSearch;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.TrainerDataService;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the host's part, i.e. the store's billing service bound for the app's
 * billing intent, as the start does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The application of the running test, reset before every test; subclasses use it for Prefs,
     * databases and shadows.
     */
    protected Application app;
    /**
     * The billing service object handed out whenever the app binds the store's billing intent;
     * tests may read or seed it.
     */
    protected BillingStoreStandIn store;

    @Before
    public void registerStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = registerStore(app);
        // Background tasks (e.g. the case lists' preload) run in place, so no test races them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test is a fresh start of the app's process: its singletons start empty.
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, LayerRepository.class, TrainerDataService.class, AlgorithmSearch.class}) {
            // Each listed class must declare a static field named "instance"; otherwise
            // getDeclaredField throws and every test fails in setup.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Setting the static field to null makes the next getInstance-style call build a new
            // object, so no database or cache state carries over between tests.
            instance.set(null, null);
        }
    }

    /**
     * Makes a bindService call with this action and package connect to the given component name
     * and receive the returned object as the binder; the intent must match the app's own intent
     * for the binding to take effect.
     */
    public static BillingStoreStandIn registerStore(Application app) {
        BillingStoreStandIn store = new BillingStoreStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    /**
     * The app's start: the launcher activity through its lifecycle, then the main looper.
     */
    protected MainActivity startMain() {
        // setup() runs the activity through create, start, post-create, resume and becoming
        // visible; the idle that follows runs work posted during those steps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Starts the next activity that from started with an intent for target (others started in
     * between, e.g. one-time notices, are skipped), as the system would.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> target) {
        // Builds the target from the very intent the source started, so its extras and action are
        // the ones the app really sent.
        Intent intent = startedIntent(from, target);
        T activity = Robolectric.buildActivity(target, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Each call removes intents from the activity's queue of started intents; the ones skipped on
     * the way are gone for later calls.
     */
    protected static Intent startedIntent(Activity from, Class<? extends Activity> target) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            // Fails with the target's name once the queue runs dry, instead of looping forever.
            assertNotNull("no start of " + target.getSimpleName(), intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(target.getName()));
        return intent;
    }

    /**
     * A tap on a view, then two seconds of frames: press animations, posted work, drawer slides.
     */
    protected static void tap(Activity activity, int viewId) {
        // The click runs at once; the frames that follow let posted work and animations finish
        // before the test looks again.
        activity.findViewById(viewId).performClick();
        frames(activity, 2000);
    }

    /**
     * Runs the main looper for the given time and draws the window each frame, as the screen
     * would: drawer slides and pager scrolls move on in draw.
     */
    protected static void frames(Activity activity, long millis) {
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, which a window that was never laid
        // out reports, so each side is at least 1 pixel.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        // One step is 16 ms of looper time, close to a 60 Hz frame; 2000 ms gives 125 draws.
        for (long time = 0; time < millis; time += 16) {
            idleFor(16);
            window.draw(canvas);
        }
    }

    protected static void idle() {
        // Runs the tasks that are due now, without moving the paused clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the main looper's clock forward by the given time and runs every task that falls
        // due on the way, including delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

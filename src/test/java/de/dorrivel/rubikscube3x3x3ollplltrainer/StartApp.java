/*
 * Finds the launcher activity through the package manager instead of naming it, so the test
 * follows whatever the manifest marks as the launcher. After setup and an idle main looper,
 * collectTexts walks the decor view tree. The texts it gathers are printed and also used for the
 * final assertion. The PNG is drawn from that same decor view, so it shows what the texts were
 * read from.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the host: takes the launcher activity from the manifest,
 * binds the billing stand-in, runs the activity through its lifecycle and the main looper, prints
 * the texts on screen and saves the window as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTest.registerStore(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The intent is limited to this package, so only the app's own launcher entries resolve.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first match. An empty list makes get(0) throw, and the test then errors before
        // any activity starts.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() runs create, start, post-create, resume and visible in order, so the decor view
        // is attached and measured afterwards.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted to the main looper during setup, so texts set from posted tasks appear
        // before they are collected.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(window, texts);
        System.out.println("== " + launcher.getSimpleName() + " ==");
        for (String text : texts) {
            System.out.println(text);
        }

        // Sized from the laid-out decor view. A width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist or
        // FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window saved as " + png.getAbsolutePath());
        // Checked last, so the screenshot and printout are written even when the title is missing.
        assertTrue(texts.contains(app.getString(R.string.main_page_title_algorithms)));
    }

    /**
     * Pre-order, depth-first walk. A view that isShown() rejects, because it or an ancestor is not
     * visible, is skipped with its whole subtree, and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Decides when to launch one-off informational activities and records in shared preferences which
 * ones have already run. showChangelogIfNeeded ties a boolean flag to a fixed version label.
 * showOneTimeNoticeWithCallback keys each notice by a caller-supplied name and either starts the
 * notice activity or, if that notice was already shown, runs a callback instead.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.Context;
import android.content.Intent;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ChangelogActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.DrawerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.OneTimeNoticeActivity;

public final class Notices {
    /**
     * The changelog opens only when "app_first_run" is true and this label's flag is still unset,
     * which reads as true. The flag is written false whether or not the activity started, so each
     * label launches at most once. Any exception is swallowed and never reaches the caller.
     */
    public static void showChangelogIfNeeded(Context context) {
        try {
            String versionName = "1.16.g" + "_" + 60;
            String name = "show_changelog_" + versionName;
            if (Prefs.getPreferences(context).getBoolean("app_first_run", false) &&
                    Prefs.getBooleanPreference(context, name, true)) {
                Prefs.setBooleanPreference(context, name, false);
                context.startActivity(new Intent(context, ChangelogActivity.class));
            }
            Prefs.setBooleanPreference(context, name, false);
        } catch (Exception ignored) {
        }

    }

    /**
     * No activity and no callback are passed. The notice therefore starts through startActivity,
     * and nothing runs when it was already shown.
     */
    public static void showOneTimeNotice(Context context, String key, int layoutResId) {
        showOneTimeNoticeWithCallback(context, key, layoutResId, null, 0, null);
    }

    /**
     * The flag is committed before the activity starts, so the notice appears only once even if it
     * is closed early. With an activity, the result returns to it under requestCode. onReady runs
     * only on the already-shown path, never after a first display.
     */
    public static void showOneTimeNoticeWithCallback(Context context, final String key, int layoutResId, final DrawerActivity activity, final int requestCode, final Runnable onReady) {
        if (!Prefs.getPreferences(context).getBoolean(key, false)) {
            Prefs.getPreferences(context).edit().putBoolean(key, true).commit();
            Intent intent = new Intent(context, OneTimeNoticeActivity.class);
            intent.putExtra("view_layout_resource", layoutResId);
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else if (onReady != null) {
            onReady.run();
        }
    }
}

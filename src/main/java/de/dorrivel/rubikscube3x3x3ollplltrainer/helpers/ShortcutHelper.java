/*
 * Creates home screen shortcuts for the app's screens by broadcasting the launcher's
 * install-shortcut action. Each create method chooses a target activity, an icon resource and a
 * title, and may put extras on an intent that tells the activity what to open. All of them go
 * through createShortcut, which sets the component and flags, sends the broadcast, shows a toast
 * and shows the first-shortcut notice once.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.AlgorithmSearchActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.LastLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.MainActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.NotationActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.SingleLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TimerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TrainingShowcaseActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.Tut2LookOLLPLLActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.TutLastLayerThreeActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.UserAlgorithmActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;

public class ShortcutHelper {
    /**
     * No extras are needed, so null is passed and createShortcut builds an empty intent.
     */
    public static void createTimerShortcut(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(), TimerActivity.class.getName());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.icon_timer);

        createShortcut(context, comp, null, context.getString(R.string.text_timer_title), icon);
    }

    // Asks the launcher to install a home screen shortcut that opens the given component
    public static void createShortcut(Context context, ComponentName comp, Intent intent, String title, Intent.ShortcutIconResource icon) {
        // A null intent becomes an empty one so shortcuts with and without extras take the same
        // path. A passed intent is changed in place.
        if (intent == null) {
            intent = new Intent();
        }

        // NEW_TASK lets the activity start from outside an existing task. CLEAR_TOP removes
        // activities stacked above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setComponent(comp);

        // The outer intent carries the launch intent, name and icon as the standard shortcut
        // extras. The broadcast returns no answer, so the toast appears whether or not a launcher
        // acted on it.
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(addIntent);

        Toast.makeText(context, context.getString(R.string.shortcut_created), Toast.LENGTH_SHORT).show();

        // The notice key is fixed, so the notice follows only the first shortcut created.
        Notices.showOneTimeNotice(context, "create_shortcut_first", R.layout.one_time_notice_create_shortcut_first);
    }

    /**
     * With a null categoryId, the shortcut opens the OLL screen without a category and uses a
     * fixed icon. Otherwise the id goes into the intent and selects a group from getOllGroups().
     * The title is always "OLL".
     */
    public static void createOllShortcut(Context context, Integer categoryId) {
        ComponentName comp = new ComponentName(context.getPackageName(), LastLayerActivity.class.getName());
        Intent intent = new Intent();
        intent.putExtra("intent_parameter_layer_type", "layer_type_oll");

        Intent.ShortcutIconResource icon;

        if (categoryId != null) {
            intent.putExtra("intent_parameter_category_id", categoryId);

            // The group is looked up by categoryId and must hold at least one item. The first
            // item's getImageResource() value is passed as the icon resource id.
            Variant v = LayerRepository.getInstance(context).getOllGroups().get(categoryId);
            icon = Intent.ShortcutIconResource.fromContext(context, v.getItems().get(0).getImageResource());
        } else {
            icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.oll_corners_correct_edge_flipped_01_150x150);
        }

        createShortcut(context, comp, intent, "OLL", icon);

    }

    /**
     * mlpos is stored under the category position key and llpos under the layer position key.
     * These keys use the "intent_key_" prefix, unlike the "intent_parameter_" keys of the
     * last-layer shortcuts. The algorithm text becomes the shortcut title.
     */
    public static void createSingleLayerShortcut(Context context, String layerTypeVariant, int mlpos, int llpos, int drawableResourceId, String algorithm) {
        ComponentName comp = new ComponentName(context.getPackageName(), SingleLayerActivity.class.getName());
        Intent intent = new Intent();
        intent.putExtra("intent_key_layer_type", layerTypeVariant);
        intent.putExtra("intent_key_category_position", mlpos);
        intent.putExtra("intent_key_layer_position", llpos);

        // The caller supplies the icon resource directly instead of deriving it from a group.
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, drawableResourceId);

        createShortcut(context, comp, intent, algorithm, icon);
    }


    /**
     * Opens the training showcase screen with no extras.
     */
    public static void createTrainingShortcut(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(), TrainingShowcaseActivity.class.getName());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.icon_training);

        createShortcut(context, comp, null, context.getString(R.string.text_training_title), icon);
    }

    /**
     * Follows createOllShortcut with the PLL groups, the "layer_type_pll" value and a fixed PLL
     * icon when categoryId is null. The title is always "PLL".
     */
    public static void createPllShortcut(Context context, Integer categoryId) {
        ComponentName comp = new ComponentName(context.getPackageName(), LastLayerActivity.class.getName());
        Intent intent = new Intent();
        intent.putExtra("intent_parameter_layer_type", "layer_type_pll");

        if (categoryId != null) {
            intent.putExtra("intent_parameter_category_id", categoryId);
        }

        Intent.ShortcutIconResource icon;

        if (categoryId != null) {
            intent.putExtra("intent_parameter_category_id", categoryId);

            // The group found by categoryId must hold at least one item, because its first item's
            // image resource becomes the icon.
            Variant v = LayerRepository.getInstance(context).getPllGroups().get(categoryId);
            icon = Intent.ShortcutIconResource.fromContext(context, v.getItems().get(0).getImageResource());
        } else {
            icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.pll_g_01_150x150);
        }

        createShortcut(context, comp, intent, "PLL", icon);

    }

    /**
     * Opens the user algorithm list with no extras.
     */
    public static void createUserAlgorithmShortcut(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(), UserAlgorithmActivity.class.getName());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.icon_user_algorithms);

        createShortcut(context, comp, null, context.getString(R.string.text_user_algorithmns_title), icon);
    }

    /**
     * Opens the notation screen, which shows the lists built by NotationList.
     */
    public static void createNotationShortcut(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(), NotationActivity.class.getName());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.icon_notation);

        createShortcut(context, comp, null, context.getString(R.string.text_notation_title), icon);
    }

    /**
     * Uses the app name as the title and the rectangular launcher icon.
     */
    public static void createMainShortcut(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(), MainActivity.class.getName());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher_rect);

        createShortcut(context, comp, null, context.getString(R.string.app_name), icon);
    }

    /**
     * Opens the 2-look OLL/PLL screen with no extras.
     */
    public static void createTwoLookShortcut(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(), Tut2LookOLLPLLActivity.class.getName());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.two_look_oll_pll_150x150);

        createShortcut(context, comp, null, context.getString(R.string.text_2l_oll_pll), icon);
    }

    /**
     * Opens algorithm search with no extras; the title comes from that activity's title resource.
     */
    public static void createAlgorithmSearchShortcut(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(), AlgorithmSearchActivity.class.getName());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.icon_search);

        createShortcut(context, comp, null, context.getString(R.string.title_activity_algorithm_search), icon);
    }

    /**
     * Opens the last-layer screen named by this activity with no extras.
     */
    public static void createLastLayerThreeShortcut(Context context) {
        ComponentName comp = new ComponentName(context.getPackageName(), TutLastLayerThreeActivity.class.getName());
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.last_layer_three_150x150);

        createShortcut(context, comp, null, context.getString(R.string.title_activity_last_layer_three), icon);
    }
}

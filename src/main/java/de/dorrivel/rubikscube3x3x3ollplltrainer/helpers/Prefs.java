/*
 * Wraps the app's default SharedPreferences with typed getters and setters and holds the keys for
 * settings, purchases, ad frequency and dialog counters. Every write here uses commit(), so the
 * value is stored synchronously before the method returns. Keys are shared between methods.
 * "show_ad_banner" is written by removeAdBanner and showAdBanner and read by isAdBannerShown and
 * shouldShowAdNow. The purchase flags set by applyPurchase are read by checkUserAlgorithmLimit and
 * isPdfPrintUnlocked.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ShopActivity;

public final class Prefs {
    /**
     * Fallback values for keys that were never written. defaultCategoryId takes its value from
     * DatabaseHelper.
     */
    public static final Boolean hideBaseDefault = false;
    public static final Boolean hideAllBaseDefault = false;
    public static final Integer defaultInt = 0;
    public static final long defaultCategoryId = DatabaseHelper.DEFAULT_CATEGORY_ID;
    public static final Integer defaultMainPage = 2;

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Integer getIntPreference(Context context, String key, Integer defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static Long getLongPreference(Context context, String key, Long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        // When the key is missing and the default is null, String.valueOf returns the text "null"
        // instead of null.
        return String.valueOf(getPreferences(context).getString(key, defaultValue));
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * A key that was never written reads as 0.
     */
    public static Integer getIntDefaultZero(Context context, String key) {
        return getIntPreference(context, key, defaultInt);
    }

    public static void setIntPreference(Context context, String key, Integer value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static void setLongPreference(Context context, String key, Long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static void setStringPreference(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    /**
     * Each known purchase id maps to one stored effect. Ids are compared exactly, and an unknown
     * id changes nothing. purchaseItemId must not be null, because equals is called on it.
     */
    public static void applyPurchase(Context context, String purchaseItemId) {
        if(purchaseItemId.equals("rid_commercials")) {
            removeAdBanner(context);
        }

        if(purchaseItemId.equals("algorithmn_rotation")) {
            // The rotation item stores -1 under its expire-date key.
            getEditor(context).putLong("ALGORITHMN_ROTATION_EXPIRE_DATE", -1).commit();
        }

        if(purchaseItemId.equals("unlimited_user_algorithm")) {
            setBooleanPreference(context, "inapp_purchase_unlimited_user_algorithm", true);
        }

        if(purchaseItemId.equals("unlimited_sites_user_algorithm_pdf_print")) {
            setBooleanPreference(context, "inapp_purchase_unlimited_sites_user_algorithm_pdf_print", true);
        }

        if(purchaseItemId.equals("unlimited_custom_colors")) {
            setBooleanPreference(context, "inapp_purchase_unlimited_custom_colors", true);
        }
    }

    /**
     * The key is "single_layer_rotation_" plus the layer name; for example, "oll" reads
     * "single_layer_rotation_oll", which is 0 when unset.
     */
    public static Integer getSingleLayerRotation(Context context, String layerName) {
        return getIntDefaultZero(context, "single_layer_rotation_" + layerName);
    }

    /**
     * Base algorithms count as hidden if either the per-category flag or the global "_all" flag is
     * set. Both default to false.
     */
    public static boolean isBaseAlgorithmsHidden(Context context, String categoryType) {
        boolean hideBase = getBooleanPreference(context, "single_layer_hide_base_algorithms_" + categoryType, hideBaseDefault);
        boolean hideAllBase = getBooleanPreference(context, "single_layer_hide_base_algorithms_all", hideAllBaseDefault);

        return hideBase || hideAllBase;
    }

    public static void removeAdBanner(Context context) {
        getEditor(context).putBoolean("show_ad_banner", false).commit();
    }

    public static void showAdBanner(Context context) {
        getEditor(context).putBoolean("show_ad_banner", true).commit();
    }

    public static boolean isAdBannerShown(Context context) {
        // Defaults to true, so the banner shows until removeAdBanner writes false.
        return getPreferences(context).getBoolean("show_ad_banner", true);
    }

    public static void incrementTrainingSwipeCount(Context context) {
        // The count starts from 0 when unset.
        int trainingSwipeCount = getPreferences(context).getInt("training_swipe_count", 0);

        getEditor(context).putInt("training_swipe_count", trainingSwipeCount+1).commit();
    }

    // Counts activity starts and reports true once the counter has passed 30, then starts over
    public static boolean shouldShowAdNow(Context context) {
        // Nothing is counted while the banner flag is false. Otherwise, starting from 0, calls 1
        // to 30 raise the counter to 30 and return false. Call 31 resets it to 0 and returns true,
        // so every 31st call reports an ad.
        boolean showAd = false;

        if (Prefs.getPreferences(context).getBoolean("show_ad_banner", true)) {
            if(Prefs.getPreferences(context).getInt("activity_show_up_ad", 0) < 30) {
                getEditor(context).putInt("activity_show_up_ad", getPreferences(context).getInt("activity_show_up_ad", 0)+1).commit();
            } else {
                getEditor(context).putInt("activity_show_up_ad", 0).commit();

                showAd = true;
            }
        }

        return showAd;
    }

    public static void resetRateDialogCounter(Context context) {
        // Shares the "please_rate_dialog" counter with incrementRateDialogCounter;
        // "please_rate_dialog_show" is a separate flag.
        getEditor(context).putInt("please_rate_dialog", 0).commit();
    }

    public static void incrementRateDialogCounter(Context context) {
        int counter = getPreferences(context).getInt("please_rate_dialog", 0);

        getEditor(context).putInt("please_rate_dialog", counter+1).commit();
    }

    public static void disableRateDialog(Context context) {
        getEditor(context).putBoolean("please_rate_dialog_show", false).commit();
    }

    public static void resetTrainingSwipeCount(Context context) {
        getEditor(context).putInt("training_swipe_count", 0).commit();
    }

    public static boolean isGoogleAnalyticsEnabled(Context context) {
        // Analytics stays on unless false has been stored.
        return getPreferences(context).getBoolean("use_google_analytics", true);
    }

    /**
     * A new DatabaseHelper counts the stored algorithms on each call. Without the unlimited
     * purchase, 5 or more algorithms block the action: false is returned at once, while the dialog
     * stays open. With 4 stored, the method returns true.
     */
    public static boolean checkUserAlgorithmLimit(Context context) {
        boolean continueAllowed = false;
        int counter = new DatabaseHelper(context).countAlgorithms();
        if(!Prefs.getBooleanPreference(context, "inapp_purchase_unlimited_user_algorithm", false) && counter >= 5) {
            AlertDialog.Builder builder = Dialogs.createDialogBuilder(context);

            builder
                    .setTitle(R.string.user_algorithmn_max_value_reached_title)
                    .setMessage(R.string.user_algorithmn_max_value_reached)
                    .setNegativeButton(R.string.buy, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The shop opens on the same item id that applyPurchase turns into the
                            // unlimited flag.
                            Intent intent = new Intent(context, ShopActivity.class);
                            intent.putExtra("inAppItemId", "unlimited_user_algorithm");
                            context.startActivity(intent);
                        }
                    })
                    .setPositiveButton(android.R.string.ok, null)
            ;

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            continueAllowed = true;
        }

        return continueAllowed;
    }

    public static boolean isPdfPrintUnlocked(Context context) {
        // Reads the flag that applyPurchase sets for the pdf print item; false until that purchase
        // is applied.
        return getBooleanPreference(context, "inapp_purchase_unlimited_sites_user_algorithm_pdf_print", false);
    }
    
    public static boolean isQuickNavigationShown(Context context) {
        // Defaults to true when never set.
        return getPreferences(context).getBoolean("show_quick_navigation", true);
    }

    public static boolean isTrainingSkipTimer(Context context) {
        // Defaults to false when never set.
        return getBooleanPreference(context, "custom_settings_training_skip_timer", false);
    }

    public static boolean isDoubleClickClose(Context context) {
        // Defaults to true when never set.
        return getBooleanPreference(context, "double_click_close", true);
    }
}

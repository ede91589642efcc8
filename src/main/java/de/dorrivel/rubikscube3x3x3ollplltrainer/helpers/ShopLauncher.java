/*
 * Opens the shop activity, optionally preselecting an in-app item, and starts it for a result only
 * when a request code is given.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.app.Activity;
import android.content.Intent;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ShopActivity;

public class ShopLauncher {
    /**
     * A null inAppItemId leaves out the extra. A null requestCode starts the shop with no result
     * returned to the caller.
     */
    public static void openShop(Activity activity, String inAppItemId, Integer requestCode) {
        Intent intent = new Intent(activity, ShopActivity.class);

        if (inAppItemId != null) {
            intent.putExtra("inAppItemId", inAppItemId);
        }

        if(requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}

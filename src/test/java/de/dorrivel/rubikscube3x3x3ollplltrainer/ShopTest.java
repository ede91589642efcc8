/*
 * Robolectric tests of the shop and of the purchase flags it drives. The inherited store records
 * which product ids count as bought; a main-screen start is expected to reset the flags in Prefs
 * and then apply what the store holds, and ShopActivity builds its product rows from the store's
 * answers. Purchase results are fed to the shop through onActivityResult with request code 1001
 * and an intent built by purchase, carrying RESPONSE_CODE and INAPP_PURCHASE_DATA. The checks read
 * row views, banner visibility, preference flags, and the request code and "inAppItemId" of every
 * way into the shop; bindStore swaps in another billing object when a test needs different store
 * answers.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.BillingStoreStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.MainActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.ShopActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop: product list, buying, restoring purchases, the banners and the ways into the shop.
 */
public class ShopTest extends AppTest {

    /** Job 1: the drawer's "remove ads" lists the six products, that one first and highlighted, owned ones marked. */
    @Test
    public void shopListsProductsChosenFirstOwnedMarked() {
        // Marked before the start, so the start already sees the donation as owned.
        store.markBought("donation_100");
        MainActivity main = startMain();
        tap(main, R.id.action_rid_commercials);
        List<View> rows = rows(follow(main, ShopActivity.class));

        assertEquals(6, rows.size());
        View first = rows.get(0);
        assertEquals("rid commercials", text(first, R.id.shop_item_title));
        assertEquals("In-app item rid_commercials", text(first, R.id.shop_item_description));
        assertEquals("0.99 EUR", text(first, R.id.shop_item_price));
        // Only the first row gets the highlighted background, identified by the resource id its
        // drawable was created from.
        assertEquals(R.drawable.card_layout_item_white_full_hl, background(first));
        assertEquals(R.drawable.card_layout_item_white, background(rows.get(1)));
        // The chosen item is not owned, so its purchased mark stays hidden, while the owned
        // donation row shows the mark and hides its buy button.
        assertEquals(View.GONE, first.findViewById(R.id.shop_item_purchased).getVisibility());
        View donation = rows.get(5);
        assertEquals("donation 100", text(donation, R.id.shop_item_title));
        assertEquals(View.VISIBLE, donation.findViewById(R.id.shop_item_purchased).getVisibility());
        assertEquals(View.GONE, donation.findViewById(R.id.shop_item_button).getVisibility());
    }

    /**
     * Job 2: Buy with the unpaid store does nothing. Once the store holds the items, the purchase
     * result marks the row, the features unlock and the support tile's x/6 follows on return.
     */
    @Test
    public void buyUnlocksWhatTheStoreHolds() {
        MainActivity main = startMain();
        tap(main, R.id.view_list_shop);
        Intent toShop = startedIntent(main, ShopActivity.class);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop).setup().get();
        idle();
        View first = rows(shop).get(0);
        // Buy is clicked while the store holds nothing yet: the row stays unmarked and the ad
        // banner stays on.
        first.findViewById(R.id.shop_item_button).performClick();
        idle();
        assertEquals(View.GONE, first.findViewById(R.id.shop_item_purchased).getVisibility());
        assertTrue(Prefs.isAdBannerShown(app));

        // Marks every feature id before the purchase result arrives, so the result is judged
        // against a store that holds all of them.
        for (String id : FeatureFlags.getFeatures()) {
            store.markBought(id);
        }
        // Response code 0 in the result marks the row and hides the shop's banner at once.
        shadowOf(shop).callOnActivityResult(1001, Activity.RESULT_OK, purchase(0, "rid_commercials"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.shop_item_purchased).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.ad_view_shop).getVisibility());

        // Even a canceled result makes the main screen refresh, since it started the shop with
        // request code 2; the count must then read 6/6.
        shadowOf(main).receiveResult(toShop, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("6/6", text(main.findViewById(R.id.view_list_shop), R.id.view_list_shop_count));
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_main_activity).getVisibility());
        // An owned rotation is stored as an expiry of -1.
        assertEquals(-1L, (long) Prefs.getLongPreference(app, "ALGORITHMN_ROTATION_EXPIRE_DATE", 0L));
        assertTrue(Prefs.getBooleanPreference(app, "inapp_purchase_unlimited_user_algorithm", false));
        assertTrue(Prefs.isPdfPrintUnlocked(app));
        assertTrue(Prefs.getBooleanPreference(app, "inapp_purchase_unlimited_custom_colors", false));
    }

    /** Job 3: on start the flags are reset (the rotation's too) and then what the store holds is applied. */
    @Test
    public void restoreOnStartResetsThenApplies() {
        // Every flag is set beforehand, but the store holds only custom colors, so the start must
        // clear the rest: banner back on, rotation expiry back to its default 0, count 1/6.
        for (String id : FeatureFlags.getFeatures()) {
            Prefs.applyPurchase(app, id);
        }
        store.markBought("unlimited_custom_colors");
        MainActivity main = startMain();

        assertTrue(Prefs.isAdBannerShown(app));
        assertEquals(0L, (long) Prefs.getLongPreference(app, "ALGORITHMN_ROTATION_EXPIRE_DATE", 0L));
        assertFalse(Prefs.getBooleanPreference(app, "inapp_purchase_unlimited_user_algorithm", false));
        assertFalse(Prefs.isPdfPrintUnlocked(app));
        assertTrue(Prefs.getBooleanPreference(app, "inapp_purchase_unlimited_custom_colors", false));
        assertEquals("1/6", text(main.findViewById(R.id.view_list_shop), R.id.view_list_shop_count));
    }

    /** Job 4: a store that lists no products (no answer, no list, an empty list): error dialog, OK closes the shop. */
    @Test
    public void noProductsAfterThreeTriesShowsErrorAndOkClosesShop() {
        // An array so the anonymous class can count the calls.
        final int[] asked = {0};
        bindStore(new BillingStoreStandIn() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle answer = new Bundle();
                // Call 1 returns null, call 2 a Bundle without "DETAILS_LIST", call 3 an empty
                // list, which covers the three ways of getting no products.
                if (++asked[0] == 3) {
                    answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                }
                return asked[0] == 1 ? null : answer;
            }
        });
        MainActivity main = startMain();
        tap(main, R.id.action_shop);
        ShopActivity shop = follow(main, ShopActivity.class);

        // Exactly three requests: the shop is expected to try three times before it shows the
        // error.
        assertEquals(3, asked[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.shop_load_list_failed), shadowOf(dialog).getMessage());
        // OK on the error dialog is expected to finish the shop.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shop.isFinishing());
    }

    /** Job 5: the banners show while ads are on and are gone once remove-ads is owned. */
    @Test
    public void bannersHideOnceRemoveAdsIsOwned() {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view_main_activity).getVisibility());
        tap(main, R.id.action_shop);
        assertEquals(View.VISIBLE, follow(main, ShopActivity.class).findViewById(R.id.ad_view_shop).getVisibility());

        store.markBought("rid_commercials");
        // A fresh start after marking remove-ads, so the restore on start applies it.
        main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_main_activity).getVisibility());
        tap(main, R.id.action_shop);
        assertEquals(View.GONE, follow(main, ShopActivity.class).findViewById(R.id.ad_view_shop).getVisibility());
    }

    /**
     * Every way into the shop opens it on its item: the main screen's with request code 2, so that
     * purchases are restored on return; the limit dialogs' Buy as well.
     */
    @Test
    public void everyGateOpensTheShopOnItsItem() {
        MainActivity main = startMain();
        // Parallel arrays: the entry at each index in items is the "inAppItemId" expected for the
        // view at that index, null for the plain shop entries.
        int[] views = {R.id.action_shop, R.id.action_rid_commercials, R.id.action_donate, R.id.view_list_shop,
                R.id.shop_button_remove_commercials, R.id.shop_button_rotate_algorithms, R.id.shop_button_add_algorithms};
        String[] items = {null, "rid_commercials", "donation_100", null,
                "rid_commercials", "algorithmn_rotation", "unlimited_user_algorithm"};
        for (int i = 0; i < views.length; i++) {
            tap(main, views[i]);
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ShopActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(items[i], started.intent.getStringExtra("inAppItemId"));
            // Every main-screen way into the shop uses request code 2.
            assertEquals(2, started.requestCode);
        }

        DatabaseHelper database = new DatabaseHelper(app);
        // After four inserted algorithms the limit check must fail and show a dialog whose
        // negative button opens the shop on unlimited_user_algorithm.
        for (int i = 0; i < 4; i++) {
            database.insertAlgorithm("oll_1", "R U R'", DatabaseHelper.DEFAULT_CATEGORY_ID);
        }
        database.close();
        assertFalse(Prefs.checkUserAlgorithmLimit(main));
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("unlimited_user_algorithm", startedIntent(main, ShopActivity.class).getStringExtra("inAppItemId"));

        // With custom_colors_current_value at 3, the color filter dialog's neutral button is
        // expected to open the shop on unlimited_custom_colors.
        Prefs.setIntPreference(app, "custom_colors_current_value", 3);
        Dialogs.showColorFilterDialog(main, R.drawable.card_layout_item_white, 255, 255, 255, null);
        clickLatestDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("unlimited_custom_colors", startedIntent(main, ShopActivity.class).getStringExtra("inAppItemId"));
    }

    /** A purchase flow that comes back without data, or with a failed answer, unlocks and marks nothing. */
    @Test
    public void purchaseResultWithoutPaymentChangesNothing() {
        MainActivity main = startMain();
        tap(main, R.id.action_rid_commercials);
        ShopActivity shop = follow(main, ShopActivity.class);

        // A canceled result without data, then an OK result with response code 1: neither may mark
        // the row or hide the banner.
        shadowOf(shop).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        shadowOf(shop).callOnActivityResult(1001, Activity.RESULT_OK, purchase(1, "rid_commercials"));
        assertEquals(View.GONE, rows(shop).get(0).findViewById(R.id.shop_item_purchased).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ad_view_shop).getVisibility());
        assertTrue(Prefs.isAdBannerShown(app));
    }

    private void bindStore(BillingStoreStandIn other) {
        // bindStore registers other as the service answering this bind intent, under the store's
        // component name.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), other);
    }

    private static Intent purchase(int responseCode, String productId) {
        // The purchase data is a JSON object holding only productId.
        return new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
    }

    private static void clickLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static List<View> rows(ShopActivity shop) {
        ViewGroup container = (ViewGroup) shop.findViewById(R.id.shop_items_container);
        // Rows are read only after loading, so the progress view must already be gone.
        assertEquals(View.GONE, container.findViewById(R.id.shop_item_progress).getVisibility());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only LinearLayout children count as product rows, which keeps the progress view and
            // any other children out of the list.
            if (container.getChildAt(i) instanceof LinearLayout) {
                rows.add(container.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Reads the background's source resource id from the drawable's shadow, so the row's look
        // is compared by resource and not by pixels.
        return shadowOf(row.findViewById(R.id.container_description).getBackground()).getCreatedFromResId();
    }
}

/*
 * Shop screen that lists in-app products from the Play billing service, marks the ones already
 * owned and starts purchases. onCreate builds the product-id list, binds the billing service and
 * posts message 1 to load the banner ad. When the service connects, message 2 triggers
 * loadProducts. loadProducts re-posts message 2 for up to three attempts while the detail list
 * comes back null or empty, then shows an error dialog that closes the screen. A buy button
 * launches the billing flow with request code 1001; onActivityResult records a successful purchase
 * in Prefs and switches the matching row to its purchased state.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends DrawerActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Messages route to handleMessage: 1 loads the banner ad and 2 loads the products.
     */
    protected Handler messageHandler = new Handler(this);
    protected Intent intent = null;
    /**
     * Product id passed in by the caller. It is moved to the front of the id list and its row is
     * highlighted and put first.
     */
    protected String inAppItemId = null;
    protected AdRequest shopAdRequest;
    protected ArrayList<String> itemIds;
    protected Bundle itemsBundle;
    LinearLayout itemsContainer;
    protected int loadAttempts = 0;
    /**
     * Null until onServiceConnected and again after a disconnect; loadProducts and onClick both
     * assume it is set.
     */
    IInAppBillingService billingService;
    LayoutInflater inflater;

    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // Products are loaded only once a binder exists, so loadProducts never runs before the
            // connection.
            messageHandler.sendEmptyMessageDelayed(2, 0);
        }
    };

    /**
     * Hides price, description and buy button, and shows the purchased label, so an owned product
     * can't be bought again from this screen.
     */
    protected void markPurchased(View view) {
        view.findViewById(R.id.shop_item_price).setVisibility(View.GONE);
        view.findViewById(R.id.shop_item_description).setVisibility(View.GONE);
        view.findViewById(R.id.shop_item_button).setVisibility(View.GONE);
        view.findViewById(R.id.shop_item_purchased).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case 1:
                loadBannerAd();
                handled = true;
                break;
            // Case 2 falls into default, so handled stays false for it.
            case 2:
                loadProducts();
            default:
                break;
        }

        return handled;
    }

    protected void loadBannerAd() {
        AdView adView = (AdView) findViewById(R.id.ad_view_shop);
        FeatureFlags.loadAd(this, shopAdRequest, adView);
    }

    /**
     * Both OK and cancel close the activity, because the shop has nothing to show without the
     * product list.
     */
    protected void showLoadError() {
        AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
        builder
                .setTitle(R.string.title_activity_shop)
                .setMessage(R.string.shop_load_list_failed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK together with RESPONSE_CODE 0 is the billing API's success case; a missing
        // RESPONSE_CODE also reads as 0 through the default.
        if (requestCode == 1001 && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK && responseCode == 0) {
                try {
                    JSONObject jsonPurchaseInfo = new JSONObject(purchaseData);
                    String productId = jsonPurchaseInfo.getString("productId");
                    trackEvent("InApp", "Purchase", productId);
                    Prefs.applyPurchase(this, productId);

                    // Buying this product reloads the banner through FeatureFlags.loadAd, so the
                    // ad state can reflect the purchase right away.
                    if (productId.equals("rid_commercials")) {
                        loadBannerAd();
                    }

                    // Finds the bought product's row by comparing the productId in the JSON tag
                    // each row's button carries. Children that are not LinearLayout rows are
                    // skipped, because only inflated shop_item rows have that tagged button.
                    for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                        View view = itemsContainer.getChildAt(i);
                        if (!(view instanceof LinearLayout)) {
                            continue;
                        }

                        JSONObject tag = (JSONObject) ((Button) view.findViewById(R.id.shop_item_button)).getTag(R.id.tag_shop_item);
                        if (tag.getString("productId").equals(productId)) {
                            markPurchased(view);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        int id = view.getId();

        // The clicked button's tag holds the product's detail JSON from loadProducts. The
        // developer payload is "package:productId", and 1001 is the request code onActivityResult
        // checks for.
        if (id == R.id.shop_item_button) {
            Bundle bundle;
            JSONObject item = (JSONObject) view.getTag(R.id.tag_shop_item);
            try {
                String productId = item.getString("productId");
                bundle = billingService.getBuyIntent(3, getPackageName(), productId, "inapp", getPackageName() + ":" + productId);
                PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                intent = new Intent();
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, intent, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        intent = getIntent();
        if (intent != null) {
            inAppItemId = intent.getStringExtra("inAppItemId");
        }
        itemsContainer = (LinearLayout) findViewById(R.id.shop_items_container);
        // The list FeatureFlags builds here is sent as ITEM_ID_LIST when the service is asked for
        // product details.
        itemIds = FeatureFlags.getFeaturesFirst(inAppItemId);
        itemsBundle = new Bundle();
        itemsBundle.putStringArrayList("ITEM_ID_LIST", itemIds);
        // The explicit package keeps the bind intent tied to the Play Store app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);

        messageHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (billingConnection != null) {
            unbindService(billingConnection);
        }
    }

    protected void loadProducts() {
        // loadAttempts goes up by one per empty or missing reply. If the first three queries all
        // come back empty, the count reaches 3 and the next call shows the error instead of
        // querying again.
        if (loadAttempts >= 3) {
            showLoadError();
            return;
        }

        try {
            // Uses billing API version 3 for both the product details and the list of owned items.
            Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", itemsBundle);
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            ArrayList<String> ownedItemIds = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            if (skuDetails != null) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                if (responseList != null && responseList.size() > 0) {
                    itemsContainer.findViewById(R.id.shop_item_progress).setVisibility(View.GONE);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    int animationDelayCounter = 1;
                    for (String response : responseList) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Owned products are recognised by their productId appearing in
                            // INAPP_PURCHASE_ITEM_LIST.
                            boolean isPurchased = ownedItemIds.contains(new String(object.getString("productId")));
                            LinearLayout shopItemLayout = (LinearLayout) inflater.inflate(R.layout.shop_item, null);
                            TextView title = (TextView) shopItemLayout.findViewById(R.id.shop_item_title);
                            String titleText = object.getString("title");
                            // Drops the parenthesised suffix in store titles, so "No Ads
                            // (Trainer)" becomes "No Ads"; titles without " (" stay as they are.
                            if (titleText.indexOf(" (") >= 0) {
                                titleText = titleText.substring(0, titleText.indexOf(" ("));
                            }
                            title.setText(titleText);
                            TextView description = (TextView) shopItemLayout.findViewById(R.id.shop_item_description);
                            description.setText(object.getString("description"));
                            TextView price = (TextView) shopItemLayout.findViewById(R.id.shop_item_price);
                            price.setText(object.getString("price"));
                            Button button = (Button) shopItemLayout.findViewById(R.id.shop_item_button);
                            button.setTag(R.id.tag_shop_item, object);
                            button.setOnClickListener(ShopActivity.this);
                            TextView purchased = (TextView) shopItemLayout.findViewById(R.id.shop_item_purchased);
                            if (isPurchased) {
                                markPurchased(shopItemLayout);
                            } else {
                                purchased.setVisibility(View.GONE);
                            }

                            if (inAppItemId != null && object.getString("productId").equals(inAppItemId)) {
                                View descriptionContainer = shopItemLayout.findViewById(R.id.container_description);
                                int paddingBottom = descriptionContainer.getPaddingBottom();
                                int paddingTop = descriptionContainer.getPaddingTop();
                                int paddingRight = descriptionContainer.getPaddingRight();
                                int paddingLeft = descriptionContainer.getPaddingLeft();
                                // Setting a background resource can replace the view's padding
                                // with the drawable's own, so the four paddings are read first and
                                // put back afterwards.
                                descriptionContainer.setBackgroundResource(R.drawable.card_layout_item_white_full_hl);
                                descriptionContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                            }

                            // The requested product goes to the top, unanimated. Every other row
                            // fades in and tilts up with a stagger: the first waits 150 ms, the
                            // second 300 ms, and so on. The counter counts only animated rows.
                            if (object.getString("productId").equals(inAppItemId)) {
                                itemsContainer.addView(shopItemLayout, 0);
                            } else {
                                ViewPropertyAnimator animator = shopItemLayout.animate();
                                shopItemLayout.setAlpha(0);
                                shopItemLayout.setRotationX(-25);
                                animator
                                        .alpha(1f)
                                        .rotationX(0)
                                        .setDuration(250)
                                        .setStartDelay(150 * (animationDelayCounter++))
                                        .start();
                                itemsContainer.addView(shopItemLayout);
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    loadAttempts++;
                    messageHandler.sendEmptyMessage(2);
                }
            } else {
                loadAttempts++;
                messageHandler.sendEmptyMessage(2);
            }
        } catch (RemoteException e) {
        }
    }
}

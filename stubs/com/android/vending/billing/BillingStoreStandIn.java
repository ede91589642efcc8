// Stand-in for the Play store's side of in-app billing. It answers unpaid: nothing is owned and a
// buy never pays. Only a test's own call to markBought lists an item as owned.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStoreStandIn extends IInAppBillingService.Stub {
    private final ArrayList<String> bought = new ArrayList<>();

    /**
     * For tests only: after this, getPurchases lists the product as purchased.
     */
    public void markBought(String productId) {
        if (!bought.contains(productId)) {
            bought.add(productId);
        }
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (String productId : bought) {
            Map<String, Object> purchase = new LinkedHashMap<>();
            purchase.put("productId", productId);
            purchase.put("purchaseState", 0);
            data.add(new JSONObject(purchase).toString());
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(bought));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    /**
     * One detail entry per asked id, with a title and description made from the id.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("productId", productId);
            item.put("title", productId.replace('_', ' '));
            item.put("description", "In-app item " + productId);
            // Every id gets this one fixed price, where the store gives each product's own.
            item.put("price", "0.99 EUR");
            details.add(new JSONObject(item).toString());
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /**
     * No BUY_INTENT is given, so no purchase flow starts.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        return result;
    }
}

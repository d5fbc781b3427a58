package com.android.billingclient.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's own store (not a Play Billing class): stands in for what the Play Store app keeps
 * for the user. Its catalogue is the data file stubs/billing/catalogue.json (read from the working
 * directory, the project root). It starts with nothing bought, and nothing in the app or the
 * stand-in buys anything: a purchase exists only when a test puts it here with addPurchase.
 */
public final class BillingStore {
    public static final String CATALOGUE = "stubs/billing/catalogue.json";

    private static final List<Purchase> purchases = new ArrayList<>();
    /** The product each purchase sheet handed out was opened for. */
    private static final Map<PendingIntent, String> sheets = new HashMap<>();

    private BillingStore() {}

    /** The catalogue entries of the given type for the requested ids; unknown ids are left out. */
    public static synchronized List<SkuDetails> skuDetails(String skuType, List<String> skus) throws IOException, JSONException {
        // Details come from the catalogue file rather than from Google Play. The file is read
        // again on every query, so a missing or malformed file throws IOException or JSONException
        // to the caller.
        JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(new File(CATALOGUE).toPath()), StandardCharsets.UTF_8));
        List<SkuDetails> found = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject item = catalogue.getJSONObject(i);
            if (skuType.equals(item.optString("type")) && skus.contains(item.optString("productId"))) {
                found.add(new SkuDetails(item.toString()));
            }
        }
        return found;
    }

    /**
     * The answer to a buy-intent request: OK with the store's purchase sheet for the product. Here
     * the sheet is never shown: ProxyBillingActivity ends the flow with sheetPurchase's answer.
     */
    public static synchronized Bundle buyIntent(Context context, SkuDetails skuDetails) {
        Intent sheet = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("productId", skuDetails.b());
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        PendingIntent pending = PendingIntent.getActivity(context, 0, sheet, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        sheets.put(pending, skuDetails.b());
        bundle.putParcelable("BUY_INTENT", pending);
        return bundle;
    }

    /** What the sheet ends with: a held purchase of the product it was opened for, or null (cancelled). */
    public static synchronized Purchase sheetPurchase(PendingIntent buyIntent) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(sheets.get(buyIntent))) {
                return purchase;
            }
        }
        return null;
    }

    /** The user's purchases of the given type (empty unless a test added some). */
    public static synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // A purchase whose JSON has no type field counts as a subscription.
            if (skuType.equals(purchase.c.optString("type", BillingClient.SkuType.SUBS))) {
                found.add(purchase);
            }
        }
        return found;
    }

    /** The purchase history of the given type: one record per purchase held. */
    public static synchronized List<PurchaseHistoryRecord> history(String skuType) throws JSONException {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase.a, purchase.b));
        }
        return records;
    }

    /** Marks the purchase with this token as acknowledged. */
    public static synchronized void acknowledge(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchaseToken.equals(purchase.getPurchaseToken())) {
                try {
                    purchase.c.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** For tests only: the one way a purchase comes to exist. */
    public static synchronized void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** For tests only: empties the store again. */
    public static synchronized void clear() {
        purchases.clear();
    }
}

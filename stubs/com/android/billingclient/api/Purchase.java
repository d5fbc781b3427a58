package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's Purchase: one purchase as the store reports it (JSON text and
 * signature). The stand-in's store holds none unless a test puts one there (BillingStore.addPurchase).
 */
public class Purchase {
    public final String a;
    public final String b;
    public final JSONObject c;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.a = jsonPurchaseInfo;
        this.b = signature;
        this.c = new JSONObject(jsonPurchaseInfo);
    }

    /** PURCHASED, or PENDING when the store's purchaseState is 4. */
    public int getPurchaseState() {
        return c.optInt("purchaseState", 1) != 4 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public String getPurchaseToken() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = c.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (c.has("productId")) {
            skus.add(c.optString("productId"));
        }
        return skus;
    }

    public boolean isAcknowledged() {
        return c.optBoolean("acknowledged", true);
    }

    /**
     * Lacks UNSPECIFIED_STATE (0), which the library's PurchaseState also defines.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /** The answer to a purchases query: a is the purchases, null on failure. */
    public static class PurchasesResult {
        public final List<Purchase> a;
        private final BillingResult billingResult;

        /**
         * No getter reads billingResult or the list here, unlike the library's PurchasesResult,
         * which offers getBillingResult and getPurchasesList.
         */
        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.a = purchasesList;
        }
    }
}

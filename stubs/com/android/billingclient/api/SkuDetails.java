package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's SkuDetails: one product as the store describes it, built from the
 * stand-in's catalogue (see BillingStore). a is the JSON text, b the parsed JSON.
 */
public class SkuDetails {
    public final String a;
    public final JSONObject b;

    /**
     * Accepts JSON with an empty productId or type, where the library's constructor throws
     * IllegalArgumentException.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.a = jsonSkuDetails;
        this.b = new JSONObject(jsonSkuDetails);
    }

    /** The formatted price. */
    public String a() {
        return b.optString("price");
    }

    /** The product id. */
    public String b() {
        return b.optString("productId");
    }

    /** The product type, "subs" or "inapp". */
    public String c() {
        return b.optString("type");
    }

    /** The package the product belongs to; empty for the app's own products. */
    public String d() {
        return b.optString("packageName");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}

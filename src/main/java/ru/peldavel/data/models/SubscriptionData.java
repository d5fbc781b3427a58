/*
 * Subscription status from JSON: whether one is active, the product id and whether it renews.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class SubscriptionData {
    /**
     * The fields are public as well as having getters, so other code can read or write them
     * directly.
     */
    @SerializedName(value = "has_active_subscription")
    public boolean has_active_subscription;
    @SerializedName(value = "product_id")
    public String product_id;
    @SerializedName(value = "renewing")
    public boolean renewing;
    public String getProduct_id() {
        return product_id;
    }

    public boolean isHas_active_subscription() {
        return has_active_subscription;
    }

    public boolean isRenewing() {
        return renewing;
    }
}

package ru.peldavel.data.models;

import u5.b_2;

/**
 * The fields are public as well as having getters, so they can change without going through this
 * class.
 */
public class SubscriptionData {
    @b_2(value = "has_active_subscription")
    public boolean has_active_subscription;
    @b_2(value = "product_id")
    public String product_id;
    @b_2(value = "renewing")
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

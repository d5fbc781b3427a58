package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 4.0), the type the
 * app holds its client as. The client itself is BillingClientImpl.
 */
public abstract class BillingClient {

    /**
     * Declares only SUBS, whereas Play Billing's SkuType also has INAPP ("inapp").
     */
    public @interface SkuType {
        String SUBS = "subs";
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);
}

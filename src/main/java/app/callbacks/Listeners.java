/*
 * Each constant is a ready-made listener whose callbacks do nothing, so billing calls that need a
 * listener can pass one without handling its result.
 */
package app.callbacks;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Billing listeners that ignore their results: the purchases listeners of AppSession's restore
 * clients (they start no purchase flow) and the acknowledgement listener of AuthCallback.
 */
public enum Listeners implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * The three constants behave the same; their names only tell the uses apart.
     */
    PURCHASES_RESTORE,
    PURCHASES_HISTORY,
    ACKNOWLEDGE;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {}

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
}

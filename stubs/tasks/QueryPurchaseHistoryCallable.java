/*
 * Purchase history comes from BillingStore here, whereas Play Billing asks the Google Play
 * service; any exception gives ERROR with null records.
 */
package tasks;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;
import java.util.concurrent.Callable;

import billing.BillingResults;
import logging.BillingLog;

/**
 * Play Billing stand-in: asks the store for the purchase history of one type (empty unless a test
 * added purchases) and answers the listener on the main thread.
 */
public final class QueryPurchaseHistoryCallable implements Callable<Void> {
    private final BillingClientImpl client;
    private final String skuType;
    private final PurchaseHistoryResponseListener listener;

    public QueryPurchaseHistoryCallable(BillingClientImpl client, String skuType, PurchaseHistoryResponseListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.listener = listener;
    }

    @Override
    public Void call() {
        try {
            List<PurchaseHistoryRecord> records = BillingStore.history(skuType);
            client.c.post(() -> listener.onPurchaseHistoryResponse(BillingResults.OK, records));
        } catch (Exception e) {
            BillingLog.w("BillingClient", "Got exception trying to get purchase history: " + e);
            client.c.post(() -> listener.onPurchaseHistoryResponse(BillingResults.ERROR, null));
        }
        return null;
    }
}

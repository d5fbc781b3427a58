/*
 * Always answers OK here; Play Billing's query can also report errors.
 */
package tasks;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

import billing.BillingResults;

/** Play Billing stand-in: asks the store for the user's purchases of one type (none unless a test added some). */
public final class QueryPurchasesCallable implements Callable<Purchase.PurchasesResult> {
    private final String skuType;

    public QueryPurchasesCallable(BillingClientImpl client, String skuType) {
        this.skuType = skuType;
    }

    @Override
    public Purchase.PurchasesResult call() {
        return new Purchase.PurchasesResult(BillingResults.OK, BillingStore.purchases(skuType));
    }
}

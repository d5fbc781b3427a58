/*
 * Details come from BillingStore here rather than from the Google Play service as in Play Billing;
 * an exception from the store gives ERROR with null details.
 */
package tasks;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import billing.BillingResults;
import billing.SkuIdentifier;
import logging.BillingLog;

/**
 * Play Billing stand-in: asks the store for the details of the requested products and answers the
 * listener on the main thread (ERROR with no items when the catalogue cannot be read).
 */
public final class QuerySkuDetailsCallable implements Callable<Void> {
    private final BillingClientImpl client;
    private final String skuType;
    private final ArrayList<SkuIdentifier> skus;
    private final SkuDetailsResponseListener listener;

    public QuerySkuDetailsCallable(BillingClientImpl client, String skuType, ArrayList<SkuIdentifier> skus,
                                   SkuDetailsResponseListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() {
        List<String> ids = new ArrayList<>();
        for (SkuIdentifier sku : skus) {
            ids.add(sku.sku);
        }
        try {
            List<SkuDetails> details = BillingStore.skuDetails(skuType, ids);
            client.c.post(() -> listener.onSkuDetailsResponse(BillingResults.OK, details));
        } catch (Exception e) {
            BillingLog.w("BillingClient", "querySkuDetailsAsync got an exception: " + e);
            client.c.post(() -> listener.onSkuDetailsResponse(BillingResults.ERROR, null));
        }
        return null;
    }
}

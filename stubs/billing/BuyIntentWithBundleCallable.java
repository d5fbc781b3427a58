package billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Play Billing stand-in: asks the store for the buy intent of one product, with the extra params bundle. */
public final class BuyIntentWithBundleCallable implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final SkuDetails skuDetails;

    /**
     * apiVersion, skuType, params and extras are ignored, although the library sends them to the
     * Play Store.
     */
    public BuyIntentWithBundleCallable(BillingClientImpl client, int apiVersion, SkuDetails skuDetails, String skuType,
                                       BillingFlowParams params, Bundle extras) {
        this.client = client;
        this.skuDetails = skuDetails;
    }

    @Override
    public Bundle call() {
        return BillingStore.buyIntent(client.e, skuDetails);
    }
}

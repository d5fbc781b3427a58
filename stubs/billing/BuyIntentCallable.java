package billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Play Billing stand-in: asks the store for the buy intent of one product (no extra params). */
public final class BuyIntentCallable implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final SkuDetails skuDetails;

    /**
     * skuType is ignored here, although the library sends it to the Play Store along with the
     * product.
     */
    public BuyIntentCallable(BillingClientImpl client, SkuDetails skuDetails, String skuType) {
        this.client = client;
        this.skuDetails = skuDetails;
    }

    @Override
    public Bundle call() {
        return BillingStore.buyIntent(client.e, skuDetails);
    }
}

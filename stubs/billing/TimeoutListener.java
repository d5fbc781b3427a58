package billing;

import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

/** Play Billing stand-in: answers a query that took too long with SERVICE_TIMEOUT and no items. */
public final class TimeoutListener implements Runnable {
    private final SkuDetailsResponseListener skuDetailsListener;
    private final PurchaseHistoryResponseListener historyListener;

    public TimeoutListener(SkuDetailsResponseListener listener) {
        this.skuDetailsListener = listener;
        this.historyListener = null;
    }

    public TimeoutListener(PurchaseHistoryResponseListener listener) {
        this.skuDetailsListener = null;
        this.historyListener = listener;
    }

    @Override
    public void run() {
        if (skuDetailsListener != null) {
            skuDetailsListener.onSkuDetailsResponse(BillingResults.SERVICE_TIMEOUT, null);
        } else {
            historyListener.onPurchaseHistoryResponse(BillingResults.SERVICE_TIMEOUT, null);
        }
    }
}

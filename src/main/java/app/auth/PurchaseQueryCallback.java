/*
 * Runs when the billing client's connection setup finishes. It queries the user's subscription
 * purchases and sends them to AppSession for verification. It falls back to checking the saved
 * user token when setup fails or no purchases come back. The query waits at most 5000 ms; a
 * timeout, cancellation or any other exception becomes an error result with no purchases, which
 * takes the token path.
 */
package app.auth;

import android.text.TextUtils;

import billing.BillingResults;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientStateListener;
import logging.BillingLog;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PurchaseQueryCallback implements BillingClientStateListener {

    private final AppSession owner;
    private final String token;

    public PurchaseQueryCallback(AppSession owner, String token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Response code 0 is the billing library's OK code; any other setup result goes straight
        // to the token check.
        if (result.responseCode == 0) {
            Purchase.PurchasesResult r;
            BillingClientImpl billing = (BillingClientImpl) owner.billingClient;
            // A client that is not ready gives a disconnected result with a null purchase list, so
            // the token check runs.
            if (!billing.isReady()) {
                r = new Purchase.PurchasesResult(BillingResults.SERVICE_DISCONNECTED, null);
            } else if (TextUtils.isEmpty("subs")) {
                BillingLog.w("BillingClient", "Please provide a valid SKU type.");
                r = new Purchase.PurchasesResult(BillingResults.DEVELOPER_ERROR, null);
            } else {
                Future future = billing.g(new tasks.QueryPurchasesCallable(billing, "subs"), 5000L, null, billing.c);
                try {
                    r = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    r = new Purchase.PurchasesResult(BillingResults.SERVICE_TIMEOUT, null);
                } catch (Exception e) {
                    r = new Purchase.PurchasesResult(BillingResults.ERROR, null);
                }
            }

            List<Purchase> purchases = r.a;
            boolean foundActive = false;
            if (purchases != null && purchases.size() > 0) {
                // Prefer unacknowledged purchased items, then any purchased item, then the first one.
                for (Purchase p : purchases) {
                    // Every matching purchase is verified, not just the first, so two
                    // unacknowledged purchased items mean two verifyPurchase calls; purchase state
                    // 1 is the purchased state.
                    if (!p.isAcknowledged() && p.getPurchaseState() == 1) {
                        foundActive = true;
                        AppSession.verifyPurchase(owner, p);
                    }
                }
                boolean found = foundActive;
                if (!found) {
                    for (Purchase p : purchases) {
                        if (p.getPurchaseState() == 1) {
                            found = true;
                            AppSession.verifyPurchase(owner, p);
                        }
                    }
                }
                // Reached only when no item is in the purchased state; for example, a list holding
                // a single pending purchase still has that purchase verified.
                if (!found) {
                    AppSession.verifyPurchase(owner, purchases.get(0));
                }
            } else {
                AppSession.checkUserToken(owner, token);
            }
        } else {
            AppSession.checkUserToken(owner, token);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}

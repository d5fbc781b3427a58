/*
 * Handles the billing client's connection events for one BillingManager. After a successful setup
 * it gathers the monthly, annual and promo product ids from the manager's payment data and queries
 * their subscription details, with the result going to a SkuDetailsListener. A failed setup or a
 * later disconnect only marks billing as unavailable on the manager, which retryLaunchBuyFlow
 * reads.
 */
package app.auth;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import ru.peldavel.R;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import billing.BillingResults;
import com.android.billingclient.api.SkuDetailsResponseListener;
import billing.SkuIdentifier;
import billing.TimeoutListener;

import logging.BillingLog;

import tasks.QuerySkuDetailsCallable;

import views.PaymentView;

import app.listeners.BaseActivity;

public class BillingSetupListener implements BillingClientStateListener {

    public final BillingManager manager;

    public BillingSetupListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.responseCode == 0) {
            BillingManager manager = this.manager;
            ArrayList<String> skuList = new ArrayList<>();

            // Ids come only from data already on the manager when setup finishes; data set later
            // is not queried by this listener.
            if (manager.paymentData != null) {
                skuList.add(manager.paymentData.getMonthly().getProduct_id());
                skuList.add(manager.paymentData.getAnnual().getProduct_id());
            }
            if (manager.promoPaymentData != null) {
                skuList.add(manager.promoPaymentData.getProduct_id());
            }

            // With no ids the user sees payment_list_empty and no query is made, so skuDetailsMap
            // keeps its earlier value.
            if (skuList.size() == 0) {
                PaymentView view = manager.view;
                ((BaseActivity) view).showErrorMessage(R.string.payment_list_empty, null);
            } else {
                //list in inventory to get prices
                List<String> skusToQuery = new ArrayList<>(skuList);
                BillingClient billingClient = manager.billingClient;
                SkuDetailsResponseListener skuDetailsRL =
                        new SkuDetailsListener(manager);
                BillingClientImpl client = (BillingClientImpl) billingClient;

                // The query result, any error result, and the TimeoutListener all go to the same
                // skuDetailsRL listener.
                if (client.isReady()) {
                    String skuType = BillingClient.SkuType.SUBS;
                    if (!TextUtils.isEmpty(skuType)) {
                        ArrayList<SkuIdentifier> skuIdentifiers = new ArrayList<>();
                        for (String sku : skusToQuery) {
                            // A null or empty id throws IllegalArgumentException from this
                            // callback, so each product id in the payment data must be set.
                            if (!TextUtils.isEmpty(sku)) {
                                skuIdentifiers.add(new SkuIdentifier(sku));
                            } else {
                                throw new IllegalArgumentException("SKU must be set.");
                            }
                        }
                        Callable callable = new QuerySkuDetailsCallable(client, skuType, skuIdentifiers, skuDetailsRL);
                        Future future = client.g(
                                callable, 30000L, new TimeoutListener(skuDetailsRL), client.d());

                        // With no future returned, the listener is called at once with client.f()
                        // and a null list.
                        if (future == null) {
                            skuDetailsRL.onSkuDetailsResponse(client.f(), null);
                        }
                    } else {
                        BillingLog.w("BillingClient", "Please fix the input params. SKU type can't be empty.");
                        skuDetailsRL.onSkuDetailsResponse(BillingResults.DEVELOPER_ERROR, null);
                    }
                } else {
                    // A client that is not ready reports BillingResults.ERROR with a null list.
                    skuDetailsRL.onSkuDetailsResponse(BillingResults.ERROR, null);
                }
            }

        } else {
            // No retry is made here; the flag makes retryLaunchBuyFlow show error_payment_init.
            manager.billingUnavailable = true;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        manager.billingUnavailable = true;
    }

}

/*
 * Turns the product query result into prices for the payment screen. On response code 0 it
 * rebuilds the manager's skuDetailsMap from every returned entry and picks out the price text and
 * micros amount for the monthly, annual and promo products. A non-empty result marks billing
 * available, updates and rebinds the PaymentScreen and caches the prices in preferences; an empty
 * result or any other code marks billing unavailable.
 */
package app.auth;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import ru.peldavel.ui.PaymentScreen;

public class SkuDetailsListener implements SkuDetailsResponseListener {
    public final BillingManager manager;

    public SkuDetailsListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.responseCode == 0) {
            // The map is replaced, not merged, so entries from an earlier query are dropped; it is
            // assigned before the loop, so even an empty result leaves a non-null map.
            manager.skuDetailsMap = new HashMap<>();
            String monthlySKUprice = "";
            String annualSKUprice = "";
            String promoPrice = "";
            // Products missing from the result keep these defaults, an empty price text and 0
            // micros.
            long monthlySKUpriceAmount = 0;
            long annualSKUpriceAmount = 0;

            for (SkuDetails skuDetail : skuDetailsList) {
                manager.skuDetailsMap.put(skuDetail.b(), skuDetail);
                skuDetail.a();
                skuDetail.b.optString("description");
                if (manager.paymentData != null) {
                    if (skuDetail.b().equals(manager.paymentData.getMonthly().getProduct_id())) {
                        monthlySKUprice = skuDetail.a();
                        // price_amount_micros is the price in millionths of the currency unit, so
                        // 4.99 arrives as 4990000.
                        monthlySKUpriceAmount = skuDetail.b.optLong("price_amount_micros");
                    }
                    if (skuDetail.b().equals(manager.paymentData.getAnnual().getProduct_id())) {
                        annualSKUprice = skuDetail.a();
                        annualSKUpriceAmount = skuDetail.b.optLong("price_amount_micros");
                    }
                }
                if (manager.promoPaymentData != null) {
                    if (skuDetail.b().equals(manager.promoPaymentData.getProduct_id())) {
                        promoPrice = skuDetail.a();
                    }
                }
            }

            // An empty list sets billingUnavailable even though the map exists, which makes
            // retryLaunchBuyFlow show an error instead of launching.
            if (skuDetailsList.size() == 0) {
                manager.billingUnavailable = true;
            } else {
                manager.billingUnavailable = false;
                if (manager.paymentData != null) {
                    PaymentScreen paymentScreen = (PaymentScreen) manager.view;
                    paymentScreen.monthlyPriceText = monthlySKUprice;
                    paymentScreen.annualPriceText = annualSKUprice;

                    paymentScreen.monthlyPriceMicros = monthlySKUpriceAmount;
                    paymentScreen.annualPriceMicros = annualSKUpriceAmount;

                    // Rebinding uses the screen's own paymentData and promoData fields rather than
                    // the manager's, passing true, whereas FinishOnErrorListener binds the promo
                    // with false before prices exist.
                    paymentScreen.bindPlans(paymentScreen.paymentData, true);

                    // Monthly values go under key_price1 and key_price_micros_1 and annual values
                    // under key_price2 and key_price_micros_2; the promo text goes under
                    // key_price3.
                    manager.prefs.prefs.edit()
                            .putString("key_price1", monthlySKUprice)
                            .putString("key_price2", annualSKUprice)
                            .putLong("key_price_micros_1", monthlySKUpriceAmount)
                            .putLong("key_price_micros_2", annualSKUpriceAmount)
                            .apply();
                }

                if (manager.promoPaymentData != null) {
                    PaymentScreen paymentScreen = (PaymentScreen) manager.view;
                    paymentScreen.promoPriceText = promoPrice;
                    paymentScreen.bindPromo(paymentScreen.promoData, true);

                    manager.prefs.prefs.edit()
                            .putString("key_price3", promoPrice)
                            .apply();
                }

            }
        } else {
            manager.billingUnavailable = true;
        }
    }
}

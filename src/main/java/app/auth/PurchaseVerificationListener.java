/*
 * Handles the server's reply to a receipt sent by BillingManager.onPurchasesUpdated. On success it
 * saves the returned user data, starts a progress sync, sets the promo status, logs the purchase
 * with AppEventsLogger, acknowledges the purchase through the billing client if needed, and
 * returns to MainActivity. Errors and failures both hide the progress indicator and show the
 * message.
 */
package app.auth;

import android.content.Intent;

import com.android.billingclient.api.Purchase;

import java.math.BigDecimal;
import java.util.Currency;

import callbacks.AuthPresenter;

import com.android.billingclient.api.AcknowledgePurchaseParams;

import ru.peldavel.data.models.AuthData;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PaymentScreen;

import app.listeners.BaseActivity;

import com.facebook.appevents.AppEventsLogger;

public class PurchaseVerificationListener implements AuthPresenter {

    public final BillingManager manager;
    public final Purchase purchase;

    public PurchaseVerificationListener(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onAuthSuccess(AuthData data) {
        //update user data (token, sub.state)
        manager.prefs.saveUser(data.getUserToken(), data.getUserId(), data.isActiveSubscription());
        manager.apiService.syncProgress(data.getUserToken());

        // Status 2 is written after every verified purchase, whichever product was bought.
        manager.prefs.setPromoStatus(2);

        String product_id = (String) purchase.getSkus().get(0);

        // The manager's view must be a PaymentScreen here, or the cast throws ClassCastException.
        PaymentScreen paymentScreen = (PaymentScreen) manager.view;

        AppEventsLogger eventLogger = AppEventsLogger.newLogger(paymentScreen);
        BigDecimal amount = BigDecimal.valueOf(0);
        Currency currency = Currency.getInstance("USD");
        eventLogger.logPurchase(amount, currency);

        //acknowledge the purchase if that wasn't done yet
        if (!purchase.isAcknowledged()) {
            String purchaseToken = purchase.getPurchaseToken();
            // A null token throws before anything is acknowledged, and the navigation below is
            // then skipped as well.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
            params.purchaseToken = purchaseToken;
            AcknowledgeListener listener = new AcknowledgeListener(manager);
            manager.billingClient.acknowledgePurchase(params, listener);
        }

        //go to main again
        PaymentScreen activity = (PaymentScreen) manager.view;
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TOP brings MainActivity forward and clears activities above it in
        // its task; this screen is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finishAfterTransition();
    }

    @Override
    public void onError(int code, String error, boolean needPayment) {
        ((BaseActivity) manager.view).hideProgress();
        ((BaseActivity) manager.view).showError(code, error);
    }

    @Override
    public void onFailure(int code, String error, boolean needPayment) {
        ((BaseActivity) manager.view).hideProgress();
        ((BaseActivity) manager.view).showError(code, error);
    }
}

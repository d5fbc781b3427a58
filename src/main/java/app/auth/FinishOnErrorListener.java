/*
 * On loading promo payment data it stores it on the manager, shows it without prices and then
 * starts the billing connection; on any error it closes the payment screen.
 */
package app.auth;

import app.listeners.BaseActivity;

import listeners.PaymentListener;

import ru.peldavel.data.models.PaymentDataPromo;
import ru.peldavel.ui.PaymentScreen;

public class FinishOnErrorListener implements PaymentListener {

    public final BillingManager manager; //payment

    public FinishOnErrorListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPaymentLoaded(PaymentDataPromo data) {
        manager.promoPaymentData = data;
        ((PaymentScreen) manager.view).bindPromo(data, false);
        BillingManager.startConnection(manager);
    }

    @Override
    public void onError(int code, String error, boolean needPayment) {
        ((BaseActivity) manager.view).finishAfterTransition();
    }
}

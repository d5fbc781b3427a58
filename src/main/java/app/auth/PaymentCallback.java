/*
 * Receives payment plans for the BillingManager: binds them to the payment screen, keeps them on
 * the host, records trial availability, then starts the billing connection. An error closes the
 * screen.
 */
package app.auth;

import android.text.TextUtils;

import api.PreferencesStore;
import app.listeners.BaseActivity;
import presenter.PaymentPresenter;

import ru.peldavel.data.models.PaymentData;
import ru.peldavel.ui.PaymentScreen;

public class PaymentCallback implements PaymentPresenter {

    private final BillingManager host;

    public PaymentCallback(BillingManager host) {
        this.host = host;
    }

    @Override
    public void showError(int statusCode, String errorMessage, boolean needPayment) {
        ((BaseActivity) host.view).finishAfterTransition();
    }

    public void showPayment(PaymentData result) {
        ((PaymentScreen) host.view).bindPlans(result, false);
        host.paymentData = result;
        if (result.getAnnual() != null) {
            PreferencesStore prefs = host.prefs;
            // A trial counts as available when the annual plan's bottom line is non-empty; with no
            // annual plan the stored flag is left unchanged.
            boolean trialAvailable = !TextUtils.isEmpty(host.paymentData.getAnnual().getBottom_line());
            prefs.prefs.edit().putBoolean("trial_available", trialAvailable).apply();
        }
        BillingManager.startConnection(host);
    }
}

/*
 * Gets the regular payment data, or an error with code, message and payment flag.
 */
package presenter;

import ru.peldavel.data.models.PaymentData;

/** Receives the regular paygate. */
public interface PaymentPresenter {
    void showPayment(PaymentData data);

    void showError(int code, String message, boolean needPayment);
}

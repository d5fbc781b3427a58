/*
 * Gets loaded promo payment data, or an error with code and message.
 */
package listeners;

import ru.peldavel.data.models.PaymentDataPromo;

/** Receives the promo paygate. */
public interface PaymentListener {
    void onPaymentLoaded(PaymentDataPromo data);

    void onError(int code, String message, boolean needPayment);
}

/*
 * Delivers the user's subscription data, or an error code, message and payment flag.
 */
package callbacks;

import ru.peldavel.data.models.SubscriptionData;

public interface SubscriptionCallback {
    void onSubscriptionLoaded(SubscriptionData data);

    void onError(int code, String message, boolean needPayment);
}

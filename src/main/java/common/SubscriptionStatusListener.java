/*
 * Writes the subscription state straight into PlayScreen's public promoSeen field when the data
 * arrives. An error leaves the field unchanged.
 */
package common;

import callbacks.SubscriptionCallback;
import ru.peldavel.data.models.SubscriptionData;
import ru.peldavel.ui.PlayScreen;

/**
 * Tells the player whether the user already has a subscription, which decides whether the payment
 * promo may open after a listen. On an error promoSeen stays unknown (null) and the promo is not
 * offered.
 */
public class SubscriptionStatusListener implements SubscriptionCallback {
    /**
     * Held strongly, so the screen stays reachable for as long as this listener is.
     */
    public final PlayScreen screen;

    public SubscriptionStatusListener(PlayScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSubscriptionLoaded(SubscriptionData data) {
        // The active-subscription flag is stored as given and overwrites any earlier value.
        screen.promoSeen = data.isHas_active_subscription();
    }

    @Override
    public void onError(int code, String message, boolean needPayment) {
    }
}

/*
 * Each run moves the paywall's comment index forward one place, wrapping to 0 after the last, and
 * asks the screen to show it.
 */
package tasks;

import ru.peldavel.ui.PaymentScreen;

/**
 * Advances the paywall's review rotation to the next comment and author and shows them.
 */
public class PromoTimerTask implements Runnable {

    public final PaymentScreen screen;

    public PromoTimerTask(PaymentScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // With 3 comments, index 2 wraps to 0.
        screen.commentIndex = (screen.commentIndex + 1) % screen.comments.length;
        screen.startRotation();
    }
}

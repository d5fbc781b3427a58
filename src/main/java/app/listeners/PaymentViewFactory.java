/*
 * Supplies the child views that a ViewSwitcher on the payment screen swaps between. Type 0
 * inflates the comment text layout, and any other type inflates the comment author layout.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import ru.peldavel.R;
import ru.peldavel.ui.PaymentScreen;

/**
 * View factory for ViewSwitcher with type-based view creation
 */
public final class PaymentViewFactory implements ViewSwitcher.ViewFactory {

    public final int type;
    public final PaymentScreen screen;

    public PaymentViewFactory(PaymentScreen screen, int type) {
        this.screen = screen;
        this.type = type;
    }

    @Override
    public View makeView() {
        switch (type) {
            // Each view is inflated with no parent, so it comes back unattached for the switcher
            // to add itself.
            case 0:
                // Comment text view factory
                return LayoutInflater.from(screen).inflate(R.layout.payment_comment_textview, null);

            default:
                // Comment Author view factory
                return LayoutInflater.from(screen).inflate(R.layout.payment_comment_author, null);
        }
    }
}

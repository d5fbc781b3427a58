/*
 * Carries out one payment-screen action per listener, chosen by the type fixed at construction, so
 * each button gets its own instance. Type 0 and any type above 8 start a purchase through the
 * presenter, 1 and 2 switch the selected plan and its info text, 3 and 6 close the screen, and 4,
 * 5, 7 and 8 open the privacy or terms page in a viewing app.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import ru.peldavel.ui.PaymentScreen;

/**
 * Click listener for payment screen actions, selected by type
 */
public final class PaymentClickListener implements View.OnClickListener {

    public final int type;
    public final PaymentScreen screen;

    public PaymentClickListener(PaymentScreen screen, int type) {
        this.type = type;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0:
                // Purchase the selected plan
                if (screen.paymentData != null) {
                    String productId = null;
                    // Plan 1 buys the annual product; any other value, including 2 or an unset
                    // plan, buys the monthly one.
                    if (screen.selectedPlan == 1) {
                        productId = screen.paymentData.getAnnual().getProduct_id();
                    } else {
                        productId = screen.paymentData.getMonthly().getProduct_id();
                    }
                    // With no product id, nothing is launched and the click is ignored.
                    if (productId != null) {
                        screen.presenter.retryLaunchBuyFlow(productId);
                    }
                }
                break;

            case 1:
                // Select the annual plan
                if (screen.selectedPlan != 1) {
                    // Clicking the plan that is already selected does nothing, so the info text
                    // and styles are rebuilt only on a real change.
                    screen.selectedPlan = 1;
                    if (screen.paymentData.getAnnual() != null && !TextUtils.isEmpty(screen.paymentData.getAnnual().getSub_button())) {
                        // Each ". " becomes a period followed by a line break, and @price takes
                        // annualPriceText, so "Cancel anytime. @price/year" shows "Cancel
                        // anytime." and then a new line with the price and /year.
                        String text = screen.paymentData.getAnnual().getSub_button().replace(". ", ".\n").replace("@price", screen.annualPriceText);
                        screen.infoView.setText(text);
                        screen.infoView.setVisibility(View.VISIBLE);
                    } else {
                        // A missing or empty button text hides the info view, leaving its old text
                        // unseen.
                        screen.infoView.setVisibility(View.GONE);
                    }
                    screen.updatePlanStyles();
                }
                break;

            case 2:
                // Select the monthly plan
                if (screen.selectedPlan != 2) {
                    screen.selectedPlan = 2;
                    if (screen.paymentData.getMonthly() != null && !TextUtils.isEmpty(screen.paymentData.getMonthly().getSub_button())) {
                        // Same rewrite as the annual case, using the monthly price text.
                        String text = screen.paymentData.getMonthly().getSub_button().replace(". ", ".\n").replace("@price", screen.monthlyPriceText);
                        screen.infoView.setText(text);
                        screen.infoView.setVisibility(View.VISIBLE);
                    } else {
                        screen.infoView.setVisibility(View.GONE);
                    }
                    screen.updatePlanStyles();
                }
                break;

            case 3:
                // Close the screen
                screen.finishAfterTransition();
                break;

            case 4: {
                // Open privacy policy
                Intent intent = new Intent("android.intent.action.VIEW");
                // The action string is the standard view action, so the system picks an app, such
                // as a browser, to open the page.
                intent.setData(Uri.parse("http://site.example/privacy"));
                screen.startActivity(intent);
                break;
            }

            case 5: {
                // Open terms
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://site.example/terms"));
                screen.startActivity(intent);
                break;
            }

            case 6:
                // Close the screen
                screen.finishAfterTransition();
                break;

            case 7: {
                // Open privacy policy
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://site.example/privacy"));
                screen.startActivity(intent);
                break;
            }

            case 8: {
                // Open terms
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://site.example/terms"));
                screen.startActivity(intent);
                break;
            }

            // Every type above 8 buys the promo product, and only when promo data is present.
            default:
                // Purchase the promo offer
                if (screen.promoData != null) {
                    screen.presenter.retryLaunchBuyFlow(screen.promoData.getProduct_id());
                }
                break;
        }
    }
}

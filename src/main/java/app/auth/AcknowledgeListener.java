/*
 * Callback handed to the billing client when a purchase the server has accepted is acknowledged.
 */
package app.auth;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public AcknowledgeListener(BillingManager manager) {}

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }
}

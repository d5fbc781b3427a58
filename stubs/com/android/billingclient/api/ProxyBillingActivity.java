package com.android.billingclient.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Play Billing's ProxyBillingActivity, which shows the store's purchase sheet (the
 * "BUY_INTENT" extra) and reports how it ended. The stand-in store has no sheet and sells nothing:
 * every flow ends as closed by the user (USER_CANCELED, no purchases), reported to the client that
 * started it through the PURCHASES_UPDATED broadcast.
 */
public class ProxyBillingActivity extends Activity {
    private static final int USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent(BillingClientImpl.ACTION_PURCHASES_UPDATED);
        result.setPackage(getApplicationContext().getPackageName());
        result.putExtra("RESPONSE_CODE", USER_CANCELED);
        sendBroadcast(result);
        finish();
    }
}

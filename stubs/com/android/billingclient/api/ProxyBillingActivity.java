package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for Play Billing's ProxyBillingActivity, which shows the store's purchase sheet (the
 * "BUY_INTENT" extra) and reports how it ended. The stand-in store has no sheet and sells nothing:
 * the flow ends as closed by the user (USER_CANCELED, no purchases) unless BillingStore holds a
 * purchase of the sheet's product (only a test puts one there), which is then reported OK with its
 * data and signature. Reported to the client that started it through the PURCHASES_UPDATED broadcast.
 */
public class ProxyBillingActivity extends Activity {
    private static final int USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent(BillingClientImpl.ACTION_PURCHASES_UPDATED);
        result.setPackage(getApplicationContext().getPackageName());
        Purchase purchase = BillingStore.sheetPurchase((PendingIntent) getIntent().getParcelableExtra("BUY_INTENT"));
        if (purchase == null) {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
        } else {
            result.putExtra("RESPONSE_CODE", 0);
            result.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(purchase.a)));
            result.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList(purchase.b)));
        }
        sendBroadcast(result);
        finish();
    }
}

package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.GraphRequest;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (facebook-core 9.0): the app's user and purchase
 * events. It sends nothing anywhere and needs no app id: the user id is kept in memory and events
 * are only logged.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static String userID;

    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String userID) {
        AppEventsLogger.userID = userID;
    }

    /** Sends nothing, as facebook-core 9.0 itself no longer does; the callback is never called. */
    public static void updateUserProperties(Bundle parameters, GraphRequest.Callback callback) {
        Log.d(TAG, "user properties of " + userID + ": " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        // A null currency throws NullPointerException here, while the SDK's logPurchase reports a
        // developer error and returns.
        Log.d(TAG, "purchase by " + userID + ": " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}

package com.android.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

import billing.BillingResults;
import logging.BillingLog;

/**
 * Stand-in for Play Billing's BillingClientImpl, talking to the stand-in store (BillingStore)
 * instead of the Play Store app. Connecting always succeeds and turns on the store features; the
 * project's inlined billing code reads the fields and calls g, d, e and f as the library's own
 * code does. Purchase flows end through the PURCHASES_UPDATED broadcast that ProxyBillingActivity
 * sends.
 */
public class BillingClientImpl extends BillingClient {
    static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    /** Library version, sent with buy intents. */
    public String b;
    /** Handler of the main thread. */
    public Handler c;
    /** Application context. */
    public Context e;
    /** Feature flags, set on connect: subscriptions, extra buy-intent params, API 9, offer id tokens, API 15, multi-item purchases. */
    public boolean h;
    public boolean j;
    public boolean k;
    public boolean m;
    public boolean n;
    public boolean o;
    /** Pending purchases enabled by the app. */
    public boolean p;

    private final PurchasesUpdatedListener listener;
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "PlayBillingLibrary");
        thread.setDaemon(true);
        return thread;
    });
    private boolean ready;
    private BroadcastReceiver purchasesReceiver;

    public BillingClientImpl(String versionOverride, boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.b = versionOverride != null ? versionOverride : "4.0.0";
        this.p = enablePendingPurchases;
        this.e = context.getApplicationContext();
        this.c = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    /** Connects to the store, which is always there: reports OK on the main thread. */
    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // No Play Store service is bound here, and onBillingServiceDisconnected is never called.
        // Play Billing's client binds the Play Store's billing service and can report a failed
        // setup or a later disconnection. Every call here, including a repeat one, posts OK.
        if (!ready) {
            purchasesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BillingResult result = new BillingResult();
                    result.responseCode = BillingLog.getResponseCode(intent.getExtras(), "BillingBroadcastManager");
                    listener.onPurchasesUpdated(result, purchases(intent));
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_PURCHASES_UPDATED);
            if (Build.VERSION.SDK_INT >= 33) {
                e.registerReceiver(purchasesReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                e.registerReceiver(purchasesReceiver, filter);
            }
            h = j = k = m = n = o = true;
            ready = true;
        }
        c.post(() -> stateListener.onBillingSetupFinished(BillingResults.OK));
    }

    /** The purchases a PURCHASES_UPDATED broadcast carries, or null when it carries none. */
    private static List<Purchase> purchases(Intent intent) {
        ArrayList<String> data = intent.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = intent.getStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST");
        if (data == null) {
            return null;
        }
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (int i = 0; i < data.size(); i++) {
                purchases.add(new Purchase(data.get(i), signatures.get(i)));
            }
        } catch (JSONException ex) {
            BillingLog.w("BillingBroadcastManager", "Got an exception trying to decode the purchase: " + ex);
            return null;
        }
        return purchases;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Runs task on a worker thread. When onTimeout is given and the task is not done in time, the
     * task is cancelled and onTimeout runs on handler. Returns null when the task cannot be run.
     */
    public Future<?> g(Callable<?> task, long timeoutMs, Runnable onTimeout, Handler handler) {
        Future<?> future;
        try {
            future = executor.submit(task);
        } catch (Exception ex) {
            BillingLog.w("BillingClient", "Async task throws exception " + ex);
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                BillingLog.w("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, (long) (timeoutMs * 0.95));
        return future;
    }

    /** The handler for answers: the calling thread's, or the main one. */
    public Handler d() {
        return Looper.myLooper() == null ? c : new Handler(Looper.myLooper());
    }

    /** Ends a purchase flow with result and no purchases. */
    public BillingResult e(BillingResult result) {
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    /** The result for a call that could not be run. */
    public BillingResult f() {
        return ready ? BillingResults.ERROR : BillingResults.SERVICE_DISCONNECTED;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        if (!ready) {
            ackListener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_DISCONNECTED);
        } else if (params.purchaseToken == null || params.purchaseToken.isEmpty()) {
            BillingLog.w("BillingClient", "Please provide a valid purchase token.");
            ackListener.onAcknowledgePurchaseResponse(BillingResults.DEVELOPER_ERROR);
        } else {
            BillingStore.acknowledge(params.purchaseToken);
            c.post(() -> ackListener.onAcknowledgePurchaseResponse(BillingResults.OK));
        }
    }
}

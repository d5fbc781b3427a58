/*
 * Drives in-app subscription purchases for a payment screen. startConnection creates the billing
 * client and passes setup to BillingSetupListener, which queries product details that
 * SkuDetailsListener stores in skuDetailsMap. launchBuyFlow looks a product up in that map, checks
 * it, builds the buy-intent request and starts ProxyBillingActivity. retryLaunchBuyFlow polls for
 * the map when the user taps before it has arrived. Purchases come back through
 * onPurchasesUpdated, which sends a receipt to the server for PurchaseVerificationListener to
 * finish. The listeners share this object's public fields, so paymentData and promoPaymentData
 * must be set before startConnection.
 */
package app.auth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import api.PeldavelRepository;
import api.PreferencesStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import views.PaymentView;

import app.listeners.BaseActivity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import billing.BillingResults;
import billing.BuyIntentCallable;
import billing.BuyIntentWithBundleCallable;
import com.android.billingclient.api.PurchasesUpdatedListener;

import logging.BillingLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.peldavel.R;
import ru.peldavel.data.models.PaymentData;
import ru.peldavel.data.models.PaymentDataPromo;
import ru.peldavel.data.models.Receipt;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Null until startConnection assigns it; launchBuyFlow casts it to BillingClientImpl and
     * PurchaseVerificationListener acknowledges through it, so both need startConnection to have
     * run first.
     */
    public BillingClient billingClient = null; //payment (in app in android)
    /**
     * Null until the first successful product query; SkuDetailsListener then replaces it with a
     * fresh map keyed by each entry's b() value. retryLaunchBuyFlow treats non-null as loaded,
     * even when the map is empty.
     */
    public HashMap<String, SkuDetails> skuDetailsMap = null; //in app purchases info from google play

    //data
    public final PeldavelRepository apiService;
    public final PreferencesStore prefs;

    //view
    public PaymentView view;
    public Activity activity;

    //responses check
    public PaymentData paymentData = null;
    /**
     * This and paymentData may each be null; BillingSetupListener queries the monthly and annual
     * ids from paymentData and the single id from this one, reading both only when setup finishes.
     */
    public PaymentDataPromo promoPaymentData = null;

    /**
     * Returns the time left in a 24-hour window that starts at startTimeMillis, as six digits
     * HHMMSS. For example 3,723,000 ms left is 1 h, 2 min and 3 s, giving "010203"; a window
     * already past, including the default start of 0, gives "000000".
     */
    public String formatRemainingTime() {
        long start = startTimeMillis;
        long current = System.currentTimeMillis();
        long finish = start + (1000 * 60 * 60 * 24);
        long msLeft = finish - current;
        if (msLeft < 0) return "000000";

        long seconds, minutes, hours;
        seconds = (msLeft / 1000) % 60;
        minutes = ((msLeft / 1000) / 60) % 60;
        // Minutes and seconds wrap at 60, while hours take all remaining whole hours.
        hours = ((msLeft / 1000) / 60) / 60;

        StringBuilder sb = new StringBuilder();

        if (hours < 10) sb.append("0");
        sb.append(hours);

        if (minutes < 10) sb.append("0");
        sb.append(minutes);

        if (seconds < 10) sb.append("0");
        sb.append(seconds);

        return sb.toString();
    }

    /**
     * Stores the collaborators only; no billing work starts until startConnection is called.
     */
    public BillingManager(PaymentView view, PeldavelRepository apiService,
                          PreferencesStore prefs, Activity activity) {
        this.view = view;
        this.apiService = apiService;
        this.prefs = prefs;
        this.activity = activity;
    }

    /**
     * Start of the countdown read by formatRemainingTime, in epoch milliseconds as from
     * System.currentTimeMillis; left at 0, the countdown reads as expired.
     */
    public long startTimeMillis = 0;

    /**
     * Throws IllegalArgumentException without an activity. Registers the manager as
     * purchases-updated listener of a new BillingClientImpl and sends the setup result to
     * BillingSetupListener; calling it again replaces billingClient with a new client.
     */
    public static void startConnection(BillingManager billingManager) {
        if (billingManager.activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        billingManager.billingClient = new BillingClientImpl(null, true,
                billingManager.activity, billingManager);

        BillingClientImpl client = (BillingClientImpl) billingManager.billingClient;
        client.startConnection(new BillingSetupListener(billingManager));
    }

    /**
     * If skuDetailsMap is null or empty this returns with no message; if the map is loaded but
     * lacks productId it shows error_payment_key and returns. Apart from the argument checks,
     * later failures are not thrown but reported to the client.
     */
    public final void launchBuyFlow(String productId) {

        //поиск продукта (для ежемесячной или ежегодной подписки)
        SkuDetails product = null;
        if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
            if (skuDetailsMap.containsKey(productId)) {
                product = skuDetailsMap.get(productId);
            }
            if (product == null) {
                ((BaseActivity) view).showErrorMessage(R.string.error_payment_key, null);
            }
        }

        if (product == null) return;

        product.b.optString("description");
        product.b();

        //finish flow after getting skuDetails*
        ArrayList<SkuDetails> skuDetailsParamsList = new ArrayList<>();
        skuDetailsParamsList.add(product);

        //validate the items before building the flow params
        if (skuDetailsParamsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        for (int i = 0; i < skuDetailsParamsList.size(); i++) {
            if (skuDetailsParamsList.get(i) == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        // With several items, each must share the first item's c() value and d() package, except
        // that an item with c() of play_pass_subs on either side is exempt from both comparisons.
        if (skuDetailsParamsList.size() > 1) {
            SkuDetails firstParams = skuDetailsParamsList.get(0);
            String firstType = firstParams.c();
            for (int i = 0; i < skuDetailsParamsList.size(); i++) {
                SkuDetails other = skuDetailsParamsList.get(i);
                if (!firstType.equals("play_pass_subs") && !other.c().equals("play_pass_subs")
                        && !firstType.equals(other.c())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            String firstPackage = firstParams.d();
            for (int i = 0; i < skuDetailsParamsList.size(); i++) {
                SkuDetails other = skuDetailsParamsList.get(i);
                if (!firstType.equals("play_pass_subs") && !other.c().equals("play_pass_subs")
                        && !firstPackage.equals(other.d())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }

        BillingClient billingClient = this.billingClient;
        Activity activity = this.activity;
        // Every optional field except a is cleared, so noExtraParams below depends only on the
        // first product's d(): an empty d() gives a = false and noExtraParams = true, while a
        // non-empty one needs client.j or the flow ends with EXTRA_PARAMS_UNSUPPORTED.
        BillingFlowParams flowParams = new BillingFlowParams();
        flowParams.a = !skuDetailsParamsList.get(0).d().isEmpty();
        flowParams.b = null;
        flowParams.d = null;
        flowParams.c = null;
        flowParams.e = 0;
        flowParams.f = skuDetailsParamsList;
        flowParams.g = false;

        BillingClientImpl client = (BillingClientImpl) billingClient;
        // A client that is not ready ends the flow with BillingResults.ERROR and nothing is
        // launched.
        if (client.isReady()) {

            ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
            skuDetailsList.addAll(flowParams.f);

            //billing params
            SkuDetails firstSkuDetails = skuDetailsList.get(0);
            String skuType = firstSkuDetails.c();
            Future future;

            // The checks run in order: subscription support, then extra params, then multiple items.
            // The first that fails passes its own BillingResults value to client.e and ends the
            // flow.
            if (!skuType.equals(BillingClient.SkuType.SUBS) || client.h) {
                boolean noExtraParams = !flowParams.g && flowParams.b == null && flowParams.d == null && flowParams.e == 0 && !flowParams.a;

                // With extra params present, client.j must be set; with none, either path is
                // allowed, and client.j alone then picks between the bundle callable and the plain
                // one further down.
                if (noExtraParams || client.j) {
                    // More than one item needs client.o; a single item passes.
                    if (skuDetailsList.size() <= 1 || client.o) {
                        // Item texts joined with ", " for the log line and the failure messages;
                        // two items give first + ", " + second.
                        String skuListText = "";
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            skuListText = skuListText + "" + skuDetailsList.get(i);
                            if (i < skuDetailsList.size() - 1) {
                                skuListText = skuListText + ", ";
                            }
                        }
                        int skuListLength = skuListText.length();
                        int skuTypeLength = skuType.length();
                        // 41 is the length of the two fixed pieces, 28 characters for
                        // "Constructing buy intent for " and 13 for ", item type: ", so the
                        // builder needs no growth.
                        StringBuilder sb = new StringBuilder(skuListLength + 41 + skuTypeLength);
                        sb.append("Constructing buy intent for ");
                        sb.append(skuListText);
                        sb.append(", item type: ");
                        sb.append(skuType);
                        BillingLog.d("BillingClient", sb.toString());
                        // The j path sends a Bundle of optional request fields with a chosen API
                        // version; otherwise BuyIntentCallable receives only the first product and
                        // its type.
                        if (client.j) {
                            boolean pendingSupported = client.k;
                            boolean pendingEnabled = client.p;
                            String libraryVersion = client.b;
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", libraryVersion);
                            int prorationMode = flowParams.e;
                            if (prorationMode != 0) {
                                bundle.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(flowParams.b)) {
                                bundle.putString("accountId", flowParams.b);
                            }
                            if (!TextUtils.isEmpty(flowParams.d)) {
                                bundle.putString("obfuscatedProfileId", flowParams.d);
                            }
                            if (flowParams.g) {
                                bundle.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(flowParams.c)) {
                                bundle.putString("oldSkuPurchaseToken", flowParams.c);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // Pending purchases are enabled only when client.k and client.p are
                            // both true.
                            if (pendingSupported && pendingEnabled) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }

                            // Each offer list gets one entry per item in item order, so indexes
                            // line up with skuDetailsList, while skuDetailsTokens holds only
                            // non-empty tokens and may be shorter. A list goes into the bundle
                            // only if its has flag shows at least one item with a non-empty or
                            // non-zero value.
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            ArrayList<String> serializedDocids = new ArrayList<>();
                            int size = skuDetailsList.size();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasSerializedDocid = false;
                            // An int used as a flag: OR-ing in 1 for any non-zero offer type keeps
                            // it at 1 once set.
                            int hasOfferType = 0;
                            boolean hasPackageName = false;
                            for (int index = 0; index < size; index++) {
                                SkuDetails itemDetails = skuDetailsList.get(index);
                                if (!itemDetails.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(itemDetails.b.optString("skuDetailsToken"));
                                }
                                String offerIdToken = itemDetails.a;
                                // The offer token is read from the JSON text in itemDetails.a;
                                // text that fails to parse gives an empty token rather than an
                                // exception.
                                try {
                                    offerIdToken = new JSONObject(offerIdToken).optString("offer_id_token");
                                } catch (JSONException e) {
                                    offerIdToken = "";
                                }
                                String offerId = itemDetails.b.optString("offer_id");
                                int offerType = itemDetails.b.optInt("offer_type");
                                String serializedDocid = itemDetails.b.optString("serializedDocid");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(offerType);
                                hasOfferType |= offerType != 0 ? 1 : 0;
                                hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                serializedDocids.add(serializedDocid);
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            // Offer tokens need client.m; without it the flow ends with
                            // OFFER_TOKEN_UNSUPPORTED before any intent is requested.
                            if (hasOfferIdToken) {
                                if (client.m) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                } else {
                                    client.e(BillingResults.OFFER_TOKEN_UNSUPPORTED);
                                    return;
                                }
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType != 0) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            if (hasSerializedDocid) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                            }
                            // The package name comes from the first product only; adding it sets
                            // hasPackageName, which the API version choice below reads.
                            if (!TextUtils.isEmpty(firstSkuDetails.d())) {
                                bundle.putString("skuPackageName", firstSkuDetails.d());
                                hasPackageName = true;
                            } else if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // Items after the first are added as parallel lists of their b() and
                            // c() values, so index 0 of each list is the second item.
                            if (skuDetailsList.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                for (int index = 1; index < skuDetailsList.size(); index++) {
                                    SkuDetails extraDetails = skuDetailsList.get(index);
                                    additionalSkus.add(extraDetails.b());
                                    additionalSkuTypes.add(extraDetails.c());
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                            // A PROXY_PACKAGE extra on the activity's launch intent is forwarded
                            // with that package's versionName; if the package is not installed,
                            // the version is recorded as "package not found" and the flow
                            // continues.
                            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            final int apiVersion;
                            // API version is 15 when client.n is set and a package name was added,
                            // else 9 when client.k, else 7 when flowParams.g, else 6; for example
                            // client.n false and client.k true gives 9 whatever the package.
                            if (client.n && hasPackageName) {
                                apiVersion = 15;
                            } else {
                                boolean supportsApiV9 = client.k;
                                if (supportsApiV9) {
                                    apiVersion = 9;
                                } else if (flowParams.g) {
                                    apiVersion = 7;
                                } else {
                                    apiVersion = 6;
                                }
                            }

                            int finalApiVersion = apiVersion;
                            Callable callable = new BuyIntentWithBundleCallable(client, finalApiVersion, firstSkuDetails, skuType, flowParams, bundle);
                            // The future is awaited below for up to 5000 ms.
                            future = client.g(callable, 5000L, null, client.c);
                        } else {
                            Callable<Bundle> callable = new BuyIntentCallable(client, firstSkuDetails, skuType);

                            future = client.g(callable, 5000L, null, client.c);
                        }
                        try {
                            // Blocks the calling thread for up to 5 seconds while the buy intent
                            // bundle is fetched.
                            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = BillingLog.getResponseCode(buyIntentBundle, "BillingClient");
                            BillingLog.logBundle(buyIntentBundle, "BillingClient");
                            // A non-zero response code ends the flow with a BillingResult holding
                            // that code; 0 means the bundle's BUY_INTENT PendingIntent is handed
                            // to ProxyBillingActivity, and the purchase outcome arrives later
                            // through onPurchasesUpdated.
                            if (responseCode != 0) {
                                BillingLog.w("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                BillingResult failure = new BillingResult();
                                failure.responseCode = responseCode;
                                client.e(failure);
                            } else {
                                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                activity.startActivity(intent);
                                BillingResult launchResult = BillingResults.OK;
                            }

                        } catch (TimeoutException | CancellationException e) {
                            // Timeout or cancellation maps to SERVICE_TIMEOUT; any other exception
                            // from the wait, including interruption, goes to the ERROR branch
                            // below.
                            BillingLog.w("BillingClient", "Time out while launching billing flow: ; for sku: " + skuListText + "; try to reconnect");
                            client.e(BillingResults.SERVICE_TIMEOUT);
                        } catch (Exception e) {
                            BillingLog.w("BillingClient", "Exception while launching billing flow: ; for sku: " + skuListText + "; try to reconnect");
                            client.e(BillingResults.ERROR);
                        }

                    } else {
                        BillingLog.w("BillingClient", "Current client doesn't support multi-item purchases.");
                        client.e(BillingResults.MULTI_ITEM_UNSUPPORTED);
                    }
                } else {
                    BillingLog.w("BillingClient", "Current client doesn't support extra params for buy intent.");
                    client.e(BillingResults.EXTRA_PARAMS_UNSUPPORTED);
                }
            } else {
                BillingLog.w("BillingClient", "Current client doesn't support subscriptions.");
                client.e(BillingResults.SUBSCRIPTIONS_UNSUPPORTED);
            }

        } else {
            client.e(BillingResults.ERROR);
        }

    }

    /**
     * Acts only on response code 0 with a non-null list. Each purchased item with at least one SKU
     * is sent to the server as a Base64 receipt of package name, first SKU and purchase token,
     * with the stored user token, and PurchaseVerificationListener handles the reply; pending
     * purchases show an information dialog and other states are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        //finish purchase here if receipt is good in server
        if (billingResult.responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                purchase.c.optString("developerPayload");
                purchase.c.optString("orderId");
                purchase.getPurchaseToken();

                String product_id = "";
                ArrayList<String> skus = purchase.getSkus();
                int skuCount = skus.size();
                if (skuCount > 0) product_id = skus.get(0);

                // One validation request is made per purchased item, each with its own listener,
                // and the progress indicator is shown before each.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    //check empty
                    if (purchase.getSkus().size() == 0) continue;

                    //to check in server
                    Receipt customReceipt = new Receipt(purchase.c.optString("packageName"), (String) purchase.getSkus().get(0), purchase.getPurchaseToken());
                    PaymentView view = this.view;

                    ((BaseActivity) view).showProgress();
                    apiService.validateReceipt(customReceipt.toBase64(),
                            prefs.getUserToken(),
                            new PurchaseVerificationListener(BillingManager.this, purchase));
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // A pending purchase is not sent for validation; the user only sees the
                    // delivery instructions.
                    String title = activity.getString(R.string.information);
                    String info = activity.getString(R.string.payment_delivery_instructions);
                    ((BaseActivity) view).infoDialog.show(info, title, null);
                }

            }
        }
    }

    /** retry creation payment dialog if skus are not yet loaded on first try */
    public int retryCount;

    /**
     * billingUnavailable is checked before the map, so an empty product response, which sets both,
     * shows error_payment_init instead of launching. When the map has not arrived, the Runnable
     * runs once on the UI thread and then reposts itself every 1000 ms until billing is
     * unavailable or the map appears; the 15th check without either shows the error, about 14
     * seconds after the first.
     */
    public void retryLaunchBuyFlow(String productId) {

        if (billingUnavailable) {
            ((BaseActivity) view).showErrorMessage(R.string.error_payment_init, null);
        } else if (skuDetailsMap != null) {
            launchBuyFlow(productId);
        } else {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, and the reposted checks run there.
            final Handler handler = new Handler();
            // Reset on each call, so every tap gets a fresh budget of 15 checks.
            retryCount = 0;
            ((BaseActivity) view).showProgress();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int attempt;
                    try {
                        attempt = ++retryCount;
                        if (billingUnavailable) {
                            ((BaseActivity) view).hideProgress();
                            ((BaseActivity) view).showErrorMessage(R.string.error_payment_init, null);
                            return;
                        }
                        if (skuDetailsMap != null) {
                            ((BaseActivity) view).hideProgress();
                            launchBuyFlow(productId);
                            return;
                        }
                    } catch (Exception error) {
                        return;
                    }
                    if (attempt < 15) {
                        handler.postDelayed(this, 1000);
                    } else {
                        ((BaseActivity) view).hideProgress();
                        ((BaseActivity) view).showErrorMessage(R.string.error_payment_init, null);
                    }
                }
            });
        }
    }

    /**
     * Set true when setup fails, the service disconnects, or the product query fails or returns
     * nothing; only a non-empty product response sets it back to false.
     */
    public boolean billingUnavailable = false;
}

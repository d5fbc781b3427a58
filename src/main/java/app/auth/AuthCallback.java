/*
 * Handles the result of an authentication request made with a Google Play purchase. On success it
 * saves the user to storage, starts a progress sync with the new token, acknowledges the purchase
 * if it is not yet acknowledged, then applies the new auth data to the AppSession. On error or
 * failure it falls back to the token already saved in storage: it rebuilds AuthData from the
 * stored token, subscription flag and user id and applies that instead. An error is shown on the
 * owner's view only when no token is saved.
 */
package app.auth;

import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import app.callbacks.Listeners;
import app.listeners.BaseActivity;
import callbacks.AuthPresenter;

import com.android.billingclient.api.Purchase;

import ru.peldavel.data.models.AuthData;

public class AuthCallback implements AuthPresenter {

    private final AppSession owner;
    private final Purchase purchase;

    public AuthCallback(AppSession owner, Purchase purchase) {
        this.owner = owner;
        this.purchase = purchase;
    }

    @Override
    public void onError(int statusCode, String errorMessage, boolean needPayment) {
        // An empty or null stored token means there is no earlier login to fall back on, so the
        // error is shown instead.
        if (!TextUtils.isEmpty(owner.storage.getUserToken())) {
            AuthData d = new AuthData(
                    owner.storage.getUserToken(),
                    owner.storage.isSubscribed(),
                    owner.storage.getUserId()
            );
            AppSession.applyAuthData(owner, d);
        } else {
            ((BaseActivity) owner.view).showError(statusCode, errorMessage);
        }
    }

    @Override
    public void onAuthSuccess(AuthData data) {
        owner.storage.saveUser(
                data.getUserToken(),
                data.getUserId(),
                data.isActiveSubscription()
        );
        owner.api.syncProgress(data.getUserToken());
        // Purchases that are already acknowledged skip this block; a null purchase token throws
        // before any acknowledge request is built.
        if (!purchase.isAcknowledged()) {
            String token = purchase.getPurchaseToken();
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
            params.purchaseToken = token;
            Listeners listener = Listeners.ACKNOWLEDGE;
            owner.billingClient.acknowledgePurchase(params, listener);
        }
        AppSession.applyAuthData(owner, data);
    }

    @Override
    public void onFailure(int statusCode, String errorMessage, boolean needPayment) {
        if (!TextUtils.isEmpty(owner.storage.getUserToken())) {
            AuthData d = new AuthData(
                    owner.storage.getUserToken(),
                    owner.storage.isSubscribed(),
                    owner.storage.getUserId()
            );
            AppSession.applyAuthData(owner, d);
        } else {
            ((BaseActivity) owner.view).showError(statusCode, errorMessage);
        }
    }
}

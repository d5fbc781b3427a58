package app.auth;

import app.listeners.BaseActivity;

import callbacks.ErrorListener;

/**
 * Closes the payment screen on any error, whatever its code or source.
 */
public class FinishOnErrorListener implements ErrorListener {

    public final BillingManager manager; //payment

    public FinishOnErrorListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(int code, String error, boolean isServer) {
        ((BaseActivity) manager.view).finishAfterTransition();
    }
}

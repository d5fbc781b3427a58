package app.auth;

import app.presenters.ProgressPresenter;

/**
 * Only failure is handled: loading is hidden first, then a network or status error is shown.
 */
public class ProgressCallback implements ProgressPresenter {

    private final PostManager host;
    private final PostManager.ListenerMarker listener;

    public ProgressCallback(PostManager host, PostManager.ListenerMarker listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, String errorMessage, boolean networkError) {
        host.view.hideLoading();
        if (networkError) {
            host.view.showNetworkError();
        } else {
            host.view.showError(statusCode, errorMessage);
        }
    }
}

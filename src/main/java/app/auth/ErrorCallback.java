package app.auth;

import app.presenters.ErrorPresenter;

/**
 * Shows the server's error message in a dialog; status code and network flag are ignored.
 */
public class ErrorCallback implements ErrorPresenter {

    private final PostManager host;

    public ErrorCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onFailure(int statusCode, String errorMessage, boolean networkError) {
        host.view.showDialog(errorMessage, null);
    }
}

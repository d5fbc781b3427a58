package app.auth;

import android.app.Activity;
import android.content.Intent;

import app.presenters.ErrorPresenter;

import ru.peldavel.data.models.remote.GiftData;

/**
 * Shows the server's error message in a dialog; status code and network flag are ignored.
 */
public class ErrorCallback implements ErrorPresenter {

    private final PostManager host;

    public ErrorCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onSuccess(GiftData gift) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, gift.getUrl());
        ((Activity) host.view).startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onFailure(int statusCode, String errorMessage, boolean networkError) {
        host.view.showError(statusCode, errorMessage);
    }
}

/*
 * Presenter side of the gift request: a returned link goes to a plain-text share chooser, and a
 * failure goes to the host view's error dialog.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

import app.presenters.GiftPresenter;

import ru.peldavel.data.models.remote.GiftData;

/**
 * Shares the gift link through the system chooser; a failure shows the server's message in a dialog.
 */
public class GiftShareCallback implements GiftPresenter {

    private final PostManager host;

    public GiftShareCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onSuccess(GiftData gift) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The chooser gets no title and starts from host.view, which must be an Activity for the
        // cast.
        intent.putExtra(Intent.EXTRA_TEXT, gift.getUrl());
        ((Activity) host.view).startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onFailure(int statusCode, String errorMessage, boolean networkError) {
        // The networkError flag is ignored, so both kinds of failure show the message.
        host.view.showError(statusCode, errorMessage);
    }
}

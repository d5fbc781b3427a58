/*
 * Receives user data for the main screen. Progress is hidden in both cases, then the view shows
 * the subscription info or passes the status, message and needPayment to showUserError.
 */
package app.auth;

import app.presenters.ShowPresenter;

import ru.peldavel.data.models.UserShow;

public class ShowCallback implements ShowPresenter {

    private final PostManager host;

    public ShowCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onUserLoaded(UserShow data) {
        host.view.hideProgress();
        host.view.showSubscriptionInfo(data);
    }

    @Override
    public void onError(int statusCode, String errorMessage, boolean needPayment) {
        host.view.hideProgress();
        host.view.showUserError(statusCode, errorMessage, needPayment);
    }
}

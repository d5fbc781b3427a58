package app.auth;

import app.presenters.ShowPresenter;

import ru.peldavel.data.models.UserShow;

/**
 * Like ShowCallback, but success hands the show to showCompletedLessons; failures take the same path.
 */
public class ShowPlayCallback implements ShowPresenter {

    private final PostManager host;

    public ShowPlayCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onUserLoaded(UserShow data) {
        host.view.hideProgress();
        host.view.showCompletedLessons(data);
    }

    @Override
    public void onError(int statusCode, String errorMessage, boolean needPayment) {
        host.view.hideProgress();
        host.view.showUserError(statusCode, errorMessage, needPayment);
    }
}

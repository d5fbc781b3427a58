package app.auth;

import presenter.CoursePresenter;

/**
 * Reloads the sleep list with the same user token whether the course request succeeds or fails.
 */
public class RefreshCallback implements CoursePresenter {

    private final AppSession owner;
    private final String token;

    public RefreshCallback(AppSession owner, String token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void onCourseLoaded() {
        AppSession.loadSleepList(owner, token);
    }

    @Override
    public void onError(String error) {
        AppSession.loadSleepList(owner, token);
    }
}

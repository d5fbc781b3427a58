/*
 * Marks the splash as ready and asks AppSession for the next screen whether the course load
 * succeeds or fails, so a failed load still lets the app move on.
 */
package app.auth;

import presenter.CoursePresenter;

public class CompleteCallback implements CoursePresenter {

    private final AppSession owner;

    public CompleteCallback(AppSession owner) {
        this.owner = owner;
    }

    @Override
    public void onCourseLoaded() {
        owner.splashReady = true;
        AppSession.launchNextScreen(owner);
    }

    @Override
    public void onError(String error) {
        owner.splashReady = true;
        AppSession.launchNextScreen(owner);
    }
}

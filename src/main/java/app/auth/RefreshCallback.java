package app.auth;

import presenter.CoursePresenter;

/**
 * Reloads the sleep list for the same tag whether the course request succeeds or fails.
 */
public class RefreshCallback implements CoursePresenter {

    private final AppSession owner;
    private final String tag;

    public RefreshCallback(AppSession owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onCourseLoaded() {
        AppSession.loadSleepList(owner, tag);
    }

    @Override
    public void onError(String error) {
        AppSession.loadSleepList(owner, tag);
    }
}

package app.auth;

import app.presenters.SleepPresenter;

import ru.peldavel.data.models.SleepLessonDetails;

/**
 * Shows the lesson with the last flag false; network failures get the network error, others the
 * status error.
 */
public class LessonCallback implements SleepPresenter {

    private final PostManager host;
    private final boolean flag;
    private final String title;

    public LessonCallback(PostManager host, boolean flag, String title) {
        this.host = host;
        this.flag = flag;
        this.title = title;
    }

    @Override
    public void onError(int statusCode, String errorMessage, boolean networkError) {
        if (networkError) {
            host.view.showNetworkError();
        } else {
            host.view.showError(statusCode, errorMessage);
        }
    }

    @Override
    public void onSleepLessonLoaded(SleepLessonDetails lesson) {
        host.view.showSleepLesson(lesson, flag, title, false);
    }
}

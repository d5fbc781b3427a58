package app.auth;

import app.presenters.SleepPresenter;

import ru.peldavel.data.models.SleepLessonDetails;

/**
 * Same as LessonCallback, except the lesson is shown with the last flag true; errors are handled
 * identically.
 */
public class LessonFinishCallback implements SleepPresenter {

    private final PostManager host;
    private final boolean flag;
    private final String title;

    public LessonFinishCallback(PostManager host, boolean flag, String title) {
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
        host.view.showSleepLesson(lesson, flag, title, true);
    }
}

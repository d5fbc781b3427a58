package app.auth;

import app.presenters.SleepPresenter;

import ru.peldavel.data.models.SleepLessonDetails;

/**
 * Shows the lesson with the last flag false; a needPayment error gets the network error, others the
 * status error.
 */
public class LessonCallback implements SleepPresenter {

    private final PostManager host;
    private final boolean paid;
    private final String imageUrl;

    public LessonCallback(PostManager host, boolean paid, String imageUrl) {
        this.host = host;
        this.paid = paid;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onError(int statusCode, String errorMessage, boolean needPayment) {
        if (needPayment) {
            host.view.showNetworkError();
        } else {
            host.view.showError(statusCode, errorMessage);
        }
    }

    @Override
    public void onSleepLessonLoaded(SleepLessonDetails lesson) {
        host.view.showSleepLesson(lesson, paid, imageUrl, false);
    }
}

/*
 * Shows the loaded sleep lesson on the host view with the stored paid flag and image URL and the
 * last flag true. A needPayment error shows the network error; any other shows the status code and
 * message.
 */
package app.auth;

import app.presenters.SleepPresenter;

import ru.peldavel.data.models.SleepLessonDetails;

public class LessonFinishCallback implements SleepPresenter {

    private final PostManager host;
    private final boolean paid;
    private final String imageUrl;

    public LessonFinishCallback(PostManager host, boolean paid, String imageUrl) {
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
        host.view.showSleepLesson(lesson, paid, imageUrl, true);
    }
}

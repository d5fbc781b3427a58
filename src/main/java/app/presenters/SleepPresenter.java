/*
 * Delivers a loaded sleep lesson's details, or an error code, message and payment flag.
 */
package app.presenters;

import ru.peldavel.data.models.SleepLessonDetails;

public interface SleepPresenter {
    void onSleepLessonLoaded(SleepLessonDetails lesson);

    void onError(int code, String message, boolean needPayment);
}

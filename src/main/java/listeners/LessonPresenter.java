/*
 * Gets a loaded lesson, or an error code, message and payment flag.
 */
package listeners;

import ru.peldavel.data.models.LessonDetails;

public interface LessonPresenter {
    void onLessonLoaded(LessonDetails lesson);

    void onError(int code, String message, boolean needPayment);
}

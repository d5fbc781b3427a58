package app.listeners;

import listeners.LessonPresenter;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.ui.CourseActivity;

/**
 * Receives a single meditation loaded for the course screen and starts it there; singles have no
 * level title.
 */
public class LessonLoadCallback implements LessonPresenter {
    private final CourseActivity activity;
    private final boolean paid;

    public LessonLoadCallback(CourseActivity activity, boolean paid) {
        this.activity = activity;
        this.paid = paid;
    }

    @Override
    public void onLessonLoaded(LessonDetails lesson) {
        activity.startLesson(lesson, "", paid);
    }

    @Override
    public void onError(int code, String message, boolean needPayment) {
        activity.showError(code, message, needPayment, false);
    }
}

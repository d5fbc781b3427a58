/*
 * Connects a lesson load to the course screen: a loaded lesson is started with the level title and
 * paid flag fixed at construction, and a failure goes to the screen's error display.
 */
package app.listeners;

import listeners.LessonPresenter;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.ui.CourseActivity;

/**
 * Receives a course lesson loaded for the course screen and starts it there with its level title.
 */
public class LessonOpenCallback implements LessonPresenter {
    private final CourseActivity activity;
    private final String levelTitle;
    private final boolean paid;

    public LessonOpenCallback(CourseActivity activity, String levelTitle, boolean paid) {
        this.activity = activity;
        this.levelTitle = levelTitle;
        this.paid = paid;
    }

    @Override
    public void onLessonLoaded(LessonDetails lesson) {
        activity.startLesson(lesson, levelTitle, paid);
    }

    @Override
    public void onError(int code, String message, boolean needPayment) {
        // The three error values pass through as received, with false added as the last argument.
        activity.showError(code, message, needPayment, false);
    }
}

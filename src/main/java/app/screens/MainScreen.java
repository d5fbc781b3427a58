/*
 * Lets PostManager and its callbacks drive the screen without depending on the activity class. It
 * covers showing and hiding progress, several error and toast forms, and delivering profile,
 * lesson, stats and activation results.
 */
package app.screens;

import ru.peldavel.data.models.SleepLessonDetails;
import ru.peldavel.data.models.UserShow;
import ru.peldavel.data.models.UserStats;

/**
 * The main screen as PostManager and its callbacks see it (MainActivity; the progress, error and
 * toast members are BaseActivity's).
 */
public interface MainScreen {
    void showProgress();

    void hideProgress();

    void showError(int code, String message);

    void showError(String message);

    void showToast(int resId);

    void showNetworkError();

    void onActivationResult(boolean success);

    void showSubscriptionInfo(UserShow user);

    void showCompletedLessons(UserShow user);

    void showUserError(int code, String message, boolean networkError);

    /**
     * Whether the lesson is paid, its image url and whether it is a favourite come as separate
     * arguments beside the lesson details.
     */
    void showSleepLesson(SleepLessonDetails lesson, boolean paid, String imageUrl, boolean favourite);

    void setStats(UserStats stats);

    void startTrial();
}

/*
 * Splits into values the fragments read (lesson, course labels, sleep settings, access flags) and
 * actions that change host state: listen tracking, playback end, saving and favourite.
 */
package player;

import androidx.lifecycle.LiveData;

import api.PeldavelRepository;
import ru.peldavel.data.models.LessonDetails;

/**
 * The player screen as its fragments see it: the lesson being played, listen tracking,
 * favourite, offline saving and completion. PlayScreen is the one implementer.
 */
public interface PlayCompleteHost {
    LessonDetails getLesson();

    String getCourseName();

    String getCourseLevel();

    boolean isSleepMode();

    int getSleepTheme();

    int getSavedId();

    boolean canSave();

    boolean hasAccess();

    boolean isFavEnabled();

    /**
     * Favourite state is a LiveData, so fragments can observe its changes rather than read the
     * value once.
     */
    LiveData<Boolean> getFavourite();

    PeldavelRepository getRepository();

    void onPlayTap(long duration, boolean playing);

    void onListenFinished();

    void resetListenTracking();

    void finishPlayback();

    void accumulateListenTime();

    long saveMeditation(int version);

    void toggleFavourite();

    String getFinishText();
}

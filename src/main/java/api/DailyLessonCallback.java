package api;

import ru.peldavel.data.models.remote.DailyLessonData;

/**
 * Result of the daily-lesson request: its data, or a code, message and payment flag.
 */
public interface DailyLessonCallback {
    void onSuccess(DailyLessonData data);

    void onError(int code, String message, boolean needPayment);
}

/*
 * Gets the user's statistics, or an error with code, message and payment flag.
 */
package presenter;

import ru.peldavel.data.models.UserStats;

public interface StatsPresenter {
    void setStats(UserStats stats);

    void showError(int code, String message, boolean needPayment);
}

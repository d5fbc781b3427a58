/*
 * Passes loaded user stats to the main screen's setStats; errors are dropped without any view
 * update, so the screen keeps whatever stats it had.
 */
package app.auth;

import presenter.StatsPresenter;

import ru.peldavel.data.models.UserStats;

public class SilentErrorCallback implements StatsPresenter {

    private final PostManager host;

    public SilentErrorCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void setStats(UserStats stats) {
        host.view.setStats(stats);
    }

    @Override
    public void showError(int statusCode, String errorMessage, boolean needPayment) {
    }
}

package app.auth;

import app.presenters.StatsPresenter;
import app.util.PatternHolder;

import java.util.regex.Pattern;

/**
 * Failures are swallowed: nothing is shown to the user.
 */
public class SilentErrorCallback implements StatsPresenter {

    private final PostManager host;

    public SilentErrorCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onFailure(int statusCode, String errorMessage, boolean networkError) {
        Pattern pattern = PatternHolder.pattern;
    }
}

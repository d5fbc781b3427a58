package app.onboard;

import loader.LoadCallback;

/**
 *    Callback that ignores both success and failure.
 */
public final class QuietCallback implements LoadCallback {

    @Override
    public void onSuccess() {
    }

    /**
     * Errors are dropped without logging or rethrow, so the caller gets no signal.
     */
    @Override
    public void onError(Exception e) {
    }

}

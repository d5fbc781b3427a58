package app.onboard;

import loader.LoadCallback;

/**
 *    Callback that ignores both success and failure.
 */
public final class SilentFailureCallback implements LoadCallback {

    @Override
    public void onSuccess() {
    }

    /**
     * Behaves exactly like QuietCallback: any load exception is discarded.
     */
    @Override
    public void onError(Exception e) {
    }

}

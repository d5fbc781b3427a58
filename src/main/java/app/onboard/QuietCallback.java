package app.onboard;

import com.squareup.picasso.Callback;

/**
 *    Callback that ignores both success and failure.
 */
public final class QuietCallback implements Callback {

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

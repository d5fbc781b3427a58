package app.onboard;

import com.squareup.picasso.Callback;

/**
 *    Callback that ignores both success and failure.
 */
public final class SilentFailureCallback implements Callback {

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

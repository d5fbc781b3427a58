package app.adapters;

import image.ErrorCallback;

/**
 * Image load callback that does nothing on success or on error.
 */
public class EmptyImageCallback implements ErrorCallback {
    @Override
    public void onError(Exception exc) {
    }

    @Override
    public void onSuccess() {
    }

    public EmptyImageCallback(SavedMeditationsAdapter savedMeditationsAdapter) {
    }
}

package app.adapters;

import callbacks.ErrorCallback;

/**
 * Picasso result callback that ignores both outcomes and keeps nothing.
 */
public class ImageLoadCallback implements ErrorCallback {

    public ImageLoadCallback(CoursesAdapter parent) {}

    @Override
    public void onSuccess() {}

    @Override
    public void onError(Exception exception) {}
}

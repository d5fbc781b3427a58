/*
 * Picasso load callback whose success and error handlers do nothing; the constructor ignores its
 * adapter.
 */
package app.adapters;

import com.squareup.picasso.Callback;

public class ImageLoadCallback implements Callback {

    public ImageLoadCallback(CoursesAdapter parent) {}

    @Override
    public void onSuccess() {}

    @Override
    public void onError(Exception exception) {}
}

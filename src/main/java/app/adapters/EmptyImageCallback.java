/*
 * Picasso callback, created by SavedMeditationsAdapter for row images, that does nothing on either
 * success or error.
 */
package app.adapters;

import com.squareup.picasso.Callback;

public class EmptyImageCallback implements Callback {
    @Override
    public void onError(Exception exc) {
    }

    @Override
    public void onSuccess() {
    }

    public EmptyImageCallback(SavedMeditationsAdapter savedMeditationsAdapter) {
    }
}

/*
 * Picasso callback for favourites card images that ignores both success and error.
 */
package app.adapters;

import com.squareup.picasso.Callback;

public final class FavouritesImageCallback implements Callback {
    @Override
    public void onError(Exception exc) {
    }

    @Override
    public void onSuccess() {
    }
}

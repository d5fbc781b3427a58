/*
 * A gift request ends in one of two results: the parsed GiftData, or a code, a message and the
 * flag.
 */
package app.presenters;

import ru.peldavel.data.models.remote.GiftData;

/** Receives the gift link; onFailure's flag is true when the request itself failed. */
public interface GiftPresenter {
    void onSuccess(GiftData gift);

    void onFailure(int code, String message, boolean networkError);
}

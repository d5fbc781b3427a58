/*
 * A theory category request gives either the parsed TheoryIndexList or a code and message with the
 * flag.
 */
package app.presenters;

import ru.peldavel.data.models.TheoryIndexList;

/** Receives a theory category; onFailure's flag is true when the request itself failed. */
public interface TheoryCategoryPresenter {
    void onSuccess(TheoryIndexList category);

    void onFailure(int code, String message, boolean networkError);
}

/*
 * Loading the profile gives either the UserShow or an error code, message and payment flag.
 */
package app.presenters;

import ru.peldavel.data.models.UserShow;

/** Receives the user's profile from users/show. */
public interface ShowPresenter {
    void onUserLoaded(UserShow user);

    void onError(int code, String message, boolean needPayment);
}

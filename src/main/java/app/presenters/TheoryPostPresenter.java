/*
 * Success passes the post body as one HTML string; failure passes a code, a message and a flag.
 */
package app.presenters;

/** Receives a theory post's HTML; onFailure's flag is true when the request itself failed. */
public interface TheoryPostPresenter {
    void onSuccess(String html);

    void onFailure(int code, String message, boolean networkError);
}

/*
 * onError and onFailure have the same signature, so implementers can tell a server-reported error
 * from a failed request only by which of them is called.
 */
package callbacks;

import ru.peldavel.data.models.AuthData;

/**
 * Receives an AuthResponse: onError for a server _code other than 200, onFailure when the request
 * itself failed (HTTP status, or 200 when there was no response).
 */
public interface AuthPresenter {
    void onAuthSuccess(AuthData data);

    void onError(int code, String message, boolean needPayment);

    void onFailure(int code, String message, boolean needPayment);
}

/*
 * Turns the activation-code reply into AuthPresenter calls. A failed request goes to onError with
 * the HTTP status. A reply is read through ServerResponse for its code field, and a code of 200
 * parses the same body again as AuthResponse to reach the auth data.
 */
package api;

import callbacks.AuthPresenter;
import callback.ResultCallback;
import com.android.volley.VolleyError;
import ru.peldavel.data.models.remote.AuthResponse;
import ru.peldavel.data.models.remote.ServerResponse;

/**
 * Maps an API reply onto an AuthPresenter: onAuthSuccess on code 200, onError otherwise.
 */
public class ActivationCodeCallback implements ResultCallback {
    /**
     * The only state kept; every outcome of the request ends in exactly one call on it.
     */
    public final AuthPresenter callback;

    /**
     * The repository argument is not kept.
     */
    public ActivationCodeCallback(PeldavelRepository repository, AuthPresenter callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(VolleyError volleyError) {
        // Failures always report needPayment as false. Without volleyError.networkResponse the code passed is
        // 200.
        if (volleyError.networkResponse != null) {
            this.callback.onError(volleyError.networkResponse.statusCode, volleyError.getMessage(), false);
        } else {
            this.callback.onError(200, volleyError.getMessage(), false);
        }
    }

    @Override
    public void onSuccess(String data, String message) {
        ServerResponse serverResponse = new ServerResponse(data);
        // The code comes from the body, not the HTTP status: a body with code 402 gives
        // onError(402, msg, needPayment) even though onSuccess was reached.
        int code = serverResponse.getCode();
        if (code == 200) {
            AuthResponse response = JsonUtils.fromJson(data, AuthResponse.class);
            this.callback.onAuthSuccess(response.getAuthData());
        } else {
            this.callback.onError(code, serverResponse.getMsg(), serverResponse.getNeedPayment());
        }
    }
}

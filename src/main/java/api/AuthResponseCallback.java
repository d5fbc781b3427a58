/*
 * Routes the outcome of an authentication request to an AuthPresenter. Failures of the request
 * itself go to onFailure, and server replies are read through ServerResponse and end in
 * onAuthSuccess or onError.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import callback.ResultCallback;
import callbacks.AuthPresenter;
import ru.peldavel.data.models.remote.AuthResponse;
import ru.peldavel.data.models.remote.ServerResponse;

/**
 * Turns an authentication response into presenter calls. The repository passed to the constructor
 * is not kept.
 */
public class AuthResponseCallback implements ResultCallback {
  /**
   * The only state kept; each callback ends in one call on it.
   */
  public final AuthPresenter view;

  public AuthResponseCallback(PeldavelRepository repo, AuthPresenter view) {
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    // With no network response the status passed is 200, and the payment flag is false for every
    // request failure.
    NetworkResponse response = error.networkResponse;
    if (response != null)
      view.onFailure(response.statusCode, error.getMessage(), false);
    else
      view.onFailure(200, error.getMessage(), false);
  }

  @Override public void onSuccess(String body, String hash) {

    // A body with code 200 is parsed again as an AuthResponse. Any other code goes to
    // onError with the server's message and payment flag.
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      AuthResponse authResponse = JsonUtils.fromJson(body, AuthResponse.class);
      view.onAuthSuccess(authResponse.getAuthData());
    } else {
      view.onError(response.getCode(), response.getMsg(), response.getNeedPayment());
    }
  }
}

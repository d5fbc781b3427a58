/*
 * Handles the reply to a favourite-lesson change. A failure or a non-200 code goes to the
 * SimpleCallback's onError, while a 200 first asks the repository to reload the favourites with
 * the stored token and then reports onSuccess.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import app.presenters.SimpleCallback;
import callback.ResultCallback;
import ru.peldavel.data.models.remote.ServerResponse;

/**
 * Reply to likes/lessons/set: on success the favourites are loaded again with the same token, so
 * isFavourite and the favourites list see the change.
 */
public class ConfirmCallback implements ResultCallback {
  public final PeldavelRepository repository;
  /**
   * Kept only to reload the favourites after a confirmed change.
   */
  public final String token;
  public final SimpleCallback callback;

  public ConfirmCallback(PeldavelRepository repository, String token, SimpleCallback callback) {
    this.repository = repository;
    this.token = token;
    this.callback = callback;
  }

  @Override public void onFailure(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    // A failure with no network response reports 200; needPayment is always false here.
    callback.onError(response != null ? response.statusCode : 200, error.getMessage(), false);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      repository.loadFavouriteLessons(token);
      callback.onSuccess();
    } else {
      callback.onError(response.getCode(), response.getMsg(), response.getNeedPayment());
    }
  }
}

/*
 * Reads the gift reply through ServerResponse and gives the presenter either the GiftData of a
 * code-200 body or a failure with the code and message.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import app.presenters.GiftPresenter;
import callback.ResultCallback;
import ru.peldavel.data.models.remote.GiftPeldavelResponse;
import ru.peldavel.data.models.remote.ServerResponse;

/** Hands the gift link from activation_codes/gift to the presenter. */
public class GiftCallback implements ResultCallback {
  public final GiftPresenter view;

  /**
   * The repository argument is not kept.
   */
  public GiftCallback(PeldavelRepository repository, GiftPresenter view) {
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    // Only request failures pass true as the last argument; server codes other than 200 pass
    // false.
    view.onFailure(response != null ? response.statusCode : 200, error.getMessage(), true);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      view.onSuccess(JsonUtils.fromJson(body, GiftPeldavelResponse.class).getGiftData());
    } else {
      view.onFailure(response.getCode(), response.getMsg(), false);
    }
  }
}

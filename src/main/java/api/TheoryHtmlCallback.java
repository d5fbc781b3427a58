/*
 * Reads a theory-post reply through ServerResponse and gives the presenter the HTML string of a
 * code-200 body, or a failure with code and message.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import app.presenters.TheoryPostPresenter;
import callback.ResultCallback;
import ru.peldavel.data.models.remote.ServerResponse;
import ru.peldavel.data.models.remote.TheoryHtmlResponse;

/** Hands a theory post's HTML to the presenter. */
public class TheoryHtmlCallback implements ResultCallback {
  public final TheoryPostPresenter view;

  /**
   * The repository argument is not kept.
   */
  public TheoryHtmlCallback(PeldavelRepository repository, TheoryPostPresenter view) {
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    // Request failures pass true as the last argument; server codes other than 200 pass false.
    view.onFailure(response != null ? response.statusCode : 200, error.getMessage(), true);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      view.onSuccess(JsonUtils.fromJson(body, TheoryHtmlResponse.class).getData().getHtml());
    } else {
      view.onFailure(response.getCode(), response.getMsg(), false);
    }
  }
}

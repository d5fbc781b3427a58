/*
 * Reads a theory-category reply through ServerResponse. A code-200 body becomes a TheoryIndexList
 * tagged with the requested categoryId, and any other outcome becomes onFailure.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import app.presenters.TheoryCategoryPresenter;
import callback.ResultCallback;
import ru.peldavel.data.models.TheoryIndexList;
import ru.peldavel.data.models.remote.ServerResponse;
import ru.peldavel.data.models.remote.TheoryCategoryResponse;

/** Hands one theory category with its posts to the presenter. */
public class TheoryCategoryCallback implements ResultCallback {
  /**
   * Written into the parsed category, so the presenter always sees the id it asked for.
   */
  public final int categoryId;
  public final TheoryCategoryPresenter view;

  public TheoryCategoryCallback(PeldavelRepository repository, int categoryId, TheoryCategoryPresenter view) {
    this.categoryId = categoryId;
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    // True marks a request failure; the code is the HTTP status, or 200 when there was none.
    view.onFailure(response != null ? response.statusCode : 200, error.getMessage(), true);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      TheoryIndexList category = JsonUtils.fromJson(body, TheoryCategoryResponse.class).getData();
      category.setId(categoryId);
      view.onSuccess(category);
    } else {
      // Server codes other than 200 pass false.
      view.onFailure(response.getCode(), response.getMsg(), false);
    }
  }
}

/*
 * Stores the theory categories from a code-200 reply on repository.theoryIndex, then calls
 * onContentReady once, whatever happened.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import callback.ResultCallback;
import callbacks.ContentCallback;
import ru.peldavel.data.models.remote.ServerResponse;
import ru.peldavel.data.models.remote.TheoryIndexResponse;

/**
 * Keeps the theory categories on the repository and tells the listener on every outcome, so the
 * splash never waits on this request.
 */
public class TheoryIndexCallback implements ResultCallback {
  public final PeldavelRepository repository;
  public final ContentCallback view;

  public TheoryIndexCallback(PeldavelRepository repository, ContentCallback view) {
    this.repository = repository;
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    // Failures report the HTTP status, or 200 with no response, and never change theoryIndex.
    view.onContentReady(response != null ? response.statusCode : 200, error.getMessage(), false);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      TheoryIndexResponse indexResponse = JsonUtils.fromJson(body, TheoryIndexResponse.class);
      // A reply without data leaves the previous index in place.
      if (indexResponse.getData() != null) {
        repository.theoryIndex = indexResponse.getData();
      }
    }
    // Called for every reply: a code 500 body leaves theoryIndex unchanged and gives
    // onContentReady(500, msg, needPayment).
    view.onContentReady(response.getCode(), response.getMsg(), response.getNeedPayment());
  }
}

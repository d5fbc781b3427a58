/*
 * Result callback that does nothing on success or failure; the repository argument is not stored.
 */
package api;

import com.android.volley.VolleyError;

import callback.ResultCallback;

public class NoOpCallbackWithRepository implements ResultCallback {

  public NoOpCallbackWithRepository(PeldavelRepository repository) {}

  @Override public void onSuccess(String body, String hash) {
  }

  @Override public void onFailure(VolleyError error) {
  }

}

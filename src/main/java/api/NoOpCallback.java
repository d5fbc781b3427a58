/*
 * Result callback that ignores both outcomes; the PeldavelApi argument is not stored.
 */
package api;

import com.android.volley.VolleyError;

import callback.ResultCallback;

public class NoOpCallback implements ResultCallback {

  public NoOpCallback(PeldavelApi api) {}

  @Override
  public void onSuccess(String body, String hash) {
  }

  @Override
  public void onFailure(VolleyError error) {

  }
}

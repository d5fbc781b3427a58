/*
 * Volley error listener that passes every error to the callback's onFailure. The stored errorCode
 * takes no part in forwarding; BasePostRequest passes 0.
 */
package api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import callback.ResultCallback;

public final class StatusListener implements Response.ErrorListener {
  public final int errorCode;
  public final ResultCallback callback;

  public StatusListener(ResultCallback callback, int errorCode) {
    this.errorCode = errorCode;
    this.callback = callback;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    callback.onFailure(error);
  }
}

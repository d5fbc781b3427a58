/*
 * Forwards each success and failure unchanged to the wrapped callback. The PeldavelApi argument is
 * accepted but never stored.
 */
package api;

import com.android.volley.VolleyError;

import callback.ResultCallback;

public class ForwardingCallbackG implements ResultCallback {
  public final ResultCallback delegate;

  public ForwardingCallbackG(PeldavelApi api, ResultCallback callback) {
    this.delegate = callback;
  }

  @Override public void onSuccess(String body, String hash) {
    delegate.onSuccess(body, hash);
  }

  @Override public void onFailure(VolleyError error) {
    delegate.onFailure(error);
  }
}

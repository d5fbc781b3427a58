package api;

import com.android.volley.Response;

import callback.ResultCallback;

/**
 * Casts the response to String. The callback's second argument is url, which
 * BasePostRequest sets to the request url.
 */
public final class ResponseListener implements Response.Listener {
  public final int code;
  public final String url;
  public final ResultCallback callback;

  public ResponseListener(String url, ResultCallback callback, int code) {
    this.code = code;
    this.url = url;
    this.callback = callback;
  }

  @Override
  public void onResponse(Object response) {
    callback.onSuccess((String) response, url);
  }
}

/*
 * A Volley StringRequest whose getHeaders returns a form content type and a keep-alive connection
 * header.
 */
package api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** A string request with the same headers as BasePostRequest's; the parameters travel in the url. */
public class FormStringRequest extends StringRequest {
  /**
   * The api argument is not kept; method, url and both listeners go unchanged to StringRequest.
   */
  public FormStringRequest(PeldavelApi api, int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
  }

  @Override
  public Map<String, String> getHeaders() {
    // A new map on each call, so callers may change the result without touching later requests.
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/x-www-form-urlencoded");
    headers.put("Connection", "Keep-Alive");
    return headers;
  }
}

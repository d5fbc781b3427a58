/*
 * Sends a form-encoded POST through the shared App.queue. ResponseListener hands the string body
 * to the given ResultCallback, with the request url as its second argument. StatusListener hands
 * any Volley error to the same callback's onFailure.
 */
package api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import callback.ResultCallback;
import ru.peldavel.App;

public abstract class BasePostRequest {

  /**
   * params is captured by the anonymous request and returned from getParams, so Volley encodes it
   * as the form body when the request is sent.
   */
  public void postRequest(String url, final HashMap<String, String> params,
                       ResultCallback callback) {
    StringRequest stringRequest
        = new StringRequest(Request.Method.POST, url,
        new ResponseListener(url, callback, 0),
        new StatusListener(callback, 0)) {

      @Override
      public Map<String, String> getHeaders() {
        Map<String, String>  headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Connection", "Keep-Alive");

        return headers;
      }

      @Override
      public Map<String, String> getParams(){
        return params;
      }
    };

    // Timeout starts at 7000 ms with one retry; Volley's DefaultRetryPolicy adds timeout times
    // multiplier, so the retry waits 7000 + 7000 × 1 = 14000 ms.
    stringRequest.setRetryPolicy(new DefaultRetryPolicy(7000, 1, 1f));

    App.queue.add(stringRequest, "HttpPOSTRequest");
  }
}

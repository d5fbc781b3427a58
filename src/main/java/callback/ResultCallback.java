/*
 * Success passes the raw body string and the url; failure passes the VolleyError itself.
 */
package callback;

import com.android.volley.VolleyError;

/** Receives one Volley request's outcome: the reply body with the request url, or the error. */
public interface ResultCallback {
    void onSuccess(String body, String url);

    void onFailure(VolleyError error);
}

/*
 * Each request method starts from getDefaultParams, adds the user token and its own fields, and
 * posts them to a fixed endpoint through postRequest. Replies go to the given ResultCallback, or
 * to a NoOpCallback when nothing reads them.
 */
package api;

import java.util.HashMap;

import callback.ResultCallback;

/**
 * The app's client of its backend: the base parameters every request carries, and the requests
 * whose URLs live here. Requests go out through BasePostRequest.postRequest.
 */
public class PeldavelApi extends BasePostRequest {
  /**
   * Set by getInstance on first use and reused afterwards.
   */
  public static PeldavelApi instance;

  public static PeldavelApi getInstance() {
    if (instance == null) {
      instance = new PeldavelApi();
    }
    return instance;
  }

  public HashMap<String, String> getDefaultParams() {
    // A new map on every call, so what one request adds never reaches the next.
    HashMap<String, String> params = new HashMap<>();
    params.put("_api_key", "YOUR_API_KEY");
    params.put("market", "2");
    return params;
  }

  /** Regular paygate; the caller's callback stores or shows the reply. */
  public void loadPaymentData(String token, ResultCallback callback) {
    HashMap<String, String> params = getDefaultParams();
    // The token is optional here: without it, the request carries only the default parameters.
    if (token != null) {
      params.put("_user_token", token);
    }
    postRequest("https://app.service.example/api/payments/paygate", params, callback);
  }

  /** Tells the server a lesson was listened to the end; the reply is not used. */
  public void markLessonComplete(String token, int lessonId) {
    HashMap<String, String> params = getDefaultParams();
    params.put("_user_token", token);
    // The id goes as its decimal text, so lesson 42 is sent as "42".
    params.put("lesson_id", Integer.toString(lessonId));
    postRequest("https://app.service.example/api/lessons/complete", params, new NoOpCallback(this));
  }

  /** The user's listening statistics, read by UserStatsCallback. */
  public void loadUserStats(String token, ResultCallback callback) {
    HashMap<String, String> params = getDefaultParams();
    if (token != null) {
      params.put("_user_token", token);
    }
    postRequest("https://app.service.example/api/users/stats", params, callback);
  }
}

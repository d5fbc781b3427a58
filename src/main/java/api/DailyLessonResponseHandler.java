/*
 * Reads the daily-lesson reply through ServerResponse. It passes either the DailyLessonData of a
 * code-200 body, or the code, message and payment flag of any other reply, to the
 * DailyLessonCallback.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import callback.ResultCallback;
import ru.peldavel.data.models.remote.DailyLessonResponse;
import ru.peldavel.data.models.remote.ServerResponse;

/** Hands the lesson of the day to the callback. */
public class DailyLessonResponseHandler implements ResultCallback {
  public final DailyLessonCallback callback;

  /**
   * The repository argument is not kept.
   */
  public DailyLessonResponseHandler(PeldavelRepository repository, DailyLessonCallback callback) {
    this.callback = callback;
  }

  @Override public void onFailure(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    // Request failures report the HTTP status, or 200 when there was none, with needPayment false.
    callback.onError(response != null ? response.statusCode : 200, error.getMessage(), false);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      callback.onSuccess(JsonUtils.fromJson(body, DailyLessonResponse.class).getDailyLessonData());
    } else {
      callback.onError(response.getCode(), response.getMsg(), response.getNeedPayment());
    }
  }
}

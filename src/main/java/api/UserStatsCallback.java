/*
 * Turns a stats response into UserStats for the presenter, using 0 for any missing field. Other
 * codes in the body go to showError with the response's needPayment flag. A network failure
 * reports the HTTP status, or 200 when no response arrived. The repository argument is not stored.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultCallback;
import presenter.StatsPresenter;
import ru.peldavel.data.models.UserStats;
import ru.peldavel.data.models.remote.ServerResponse;

public class UserStatsCallback implements ResultCallback {
  public final StatsPresenter view;

  public UserStatsCallback(PeldavelRepository peldavelRepository, StatsPresenter view) {
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    if (response != null)
      view.showError(response.statusCode, error.getMessage(), false);
    else
      view.showError(200, error.getMessage(), false);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      try {
        // A missing _data object or a malformed body throws JSONException, which is only printed,
        // so the presenter then gets neither stats nor an error.
        JSONObject data = new JSONObject(body).getJSONObject("_data");

        // Example: {"_data":{"days_in_a_row":3}} gives UserStats(3, 0, 0, 0).
        int days = data.has("days_in_a_row") ? data.getInt("days_in_a_row") : 0;
        int minutes = data.has("total_minutes") ? data.getInt("total_minutes") : 0;
        int lessons = data.has("total_lessons") ? data.getInt("total_lessons") : 0;
        int meanMinutes = data.has("mean_minutes") ? data.getInt("mean_minutes") : 0;

        view.setStats(new UserStats(days, minutes, lessons, meanMinutes));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      view.showError(response.getCode(), response.getMsg(), response.getNeedPayment());
    }
  }
}

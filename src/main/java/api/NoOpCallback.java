package api;

import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import callback.ResultCallback;
import util.PatternHolder;

/**
 * Discards both success and failure. The api argument is unused.
 */
public class NoOpCallback implements ResultCallback {

  public NoOpCallback(PeldavelApi api) {}

  @Override
  public void onSuccess(String body, String hash) {
    Pattern pattern = PatternHolder.pattern;
  }

  @Override
  public void onFailure(VolleyError error) {

  }
}

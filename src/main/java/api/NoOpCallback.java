package api;

import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import callback.ResultCallback;
import logging.Debug;

/**
 * Discards both success and failure. The api argument is unused.
 */
public class NoOpCallback implements ResultCallback {

  public NoOpCallback(PeldavelApi api) {}

  @Override
  public void onSuccess(String body, String hash) {
    Pattern pattern = Debug.PATTERN;
  }

  @Override
  public void onFailure(VolleyError error) {

  }
}

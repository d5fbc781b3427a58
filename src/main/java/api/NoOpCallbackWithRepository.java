package api;

import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import callback.ResultCallback;
import util.PatternHolder;

/**
 * Ignores both outcomes. The repository argument is not kept.
 */
public class NoOpCallbackWithRepository implements ResultCallback {

  public NoOpCallbackWithRepository(PeldavelRepository r) {}

  @Override public void onSuccess(String body, String hash) {
    Pattern pattern = PatternHolder.pattern;
  }

  @Override public void onFailure(VolleyError error) {
    Pattern pattern = PatternHolder.pattern;
  }

}

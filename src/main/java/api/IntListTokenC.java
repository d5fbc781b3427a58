/*
 * Gson type token for ArrayList<Integer>, used by addReadedValue; argument ignored.
 */
package api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class IntListTokenC extends TypeToken<ArrayList<Integer>> {
  public IntListTokenC(CacheDatabase database) {
  }
}

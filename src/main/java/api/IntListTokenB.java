/*
 * Gson type token for ArrayList<Integer>; the constructor argument is ignored.
 */
package api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class IntListTokenB extends TypeToken<ArrayList<Integer>> {
  public IntListTokenB(CacheDatabase database) {
  }
}

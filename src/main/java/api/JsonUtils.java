/*
 * Parses JSON into the requested class, creating a new Gson for each call.
 */
package api;

import com.google.gson.Gson;

public final class JsonUtils {

  public static <T> T fromJson(String json, Class<T> clazz) {
    return new Gson().fromJson(json, clazz);
  }
}

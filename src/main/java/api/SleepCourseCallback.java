/*
 * Handles the sleep-course reply. A code-200 body sets repository.sleepCoursesJson and, when its
 * hash is new, replaces the cached datatype 7 row. A request failure falls back on any cached row
 * before reporting an error.
 */
package api;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import callback.ResultCallback;
import presenter.CoursePresenter;
import ru.peldavel.data.models.remote.ServerResponse;
import ru.peldavel.data.models.remote.SleepCourseResponse;

/**
 * Caches the sleep list in the hashes table under datatype 7 and tells the presenter, as
 * CoursesCallback does for the course list.
 */
public class SleepCourseCallback implements ResultCallback {
  public final PeldavelRepository repository;
  public final CoursePresenter view;

  public SleepCourseCallback(PeldavelRepository repository, CoursePresenter view) {
    this.repository = repository;
    this.view = view;
  }

  /** A stored datatype 7 row counts as loaded. */
  @Override public void onFailure(VolleyError error) {
    // Any datatype 7 row counts, whatever its hash; moveToFirst is true only when at least one
    // exists.
    Cursor cursor = repository.store.database.query("hashes", null, "datatype = 7", null, null, null, null);
    boolean saved = cursor.moveToFirst();
    cursor.close();
    if (saved) {
      view.onCourseLoaded();
      return;
    }
    view.onError(error.getMessage());
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      SleepCourseResponse sleepResponse = JsonUtils.fromJson(body, SleepCourseResponse.class);
      // Updated on every code-200 reply, even when the cache below is left as it is.
      repository.sleepCoursesJson = new Gson().toJson(sleepResponse.getData());
      CacheDatabase store = repository.store;
      // The server's own hash is the cache key, so an unchanged list finds its row and skips the
      // write.
      String dataHash = sleepResponse.getData().getHash();
      // Replace the cached list only when the server hash is not stored yet
      Cursor cursor = store.database.query("hashes", null, "hash = ?", new String[]{dataHash}, null, null, null);
      if (cursor.getCount() > 0) {
        cursor.close();
      } else {
        cursor.close();
        store.database.beginTransaction();
        try {
          // Old rows are deleted inside the same transaction, so an exception before
          // setTransactionSuccessful rolls the delete back too.
          store.database.delete("hashes", "datatype = 7", new String[0]);
          ContentValues values = new ContentValues();
          values.put("hash", dataHash);
          values.put("datatype", 7);
          values.put("datavalue", repository.sleepCoursesJson);
          store.database.insert("hashes", null, values);
          store.database.setTransactionSuccessful();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          store.database.endTransaction();
        }
      }
      view.onCourseLoaded();
    } else {
      // Non-200 codes pass an empty message.
      view.onError("");
    }
  }
}

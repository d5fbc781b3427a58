/*
 * Handles the course-list response. For a 200 code in the body it keeps the data JSON on the
 * repository, and replaces the cached datatype 1 row only when the data hash is not already
 * stored. A replacement also drops lesson rows. After a network error, a cached list still counts
 * as loaded, and the presenter gets an error only when nothing is cached.
 */
package api;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import callback.ResultCallback;
import presenter.CoursePresenter;
import ru.peldavel.data.models.remote.CoursesResponse;
import ru.peldavel.data.models.remote.ServerResponse;

public class CoursesCallback implements ResultCallback {
  public final PeldavelRepository repository;
  public final CoursePresenter view;

  public CoursesCallback(PeldavelRepository repository, CoursePresenter view) {
    this.repository = repository;
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    String savedCourses = repository.store.getCourseListData();
    if (savedCourses != null) {
      // Reports success with cached data so the presenter can work offline from the stored list.
      view.onCourseLoaded();
      return;
    }
    view.onError(error.getMessage());
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    int code = response.getCode();
    if (code == 200) {
      CoursesResponse coursesResponse = JsonUtils.fromJson(body, CoursesResponse.class);
      // Set before the hash check, so the repository holds the fresh JSON even when the cache is
      // already current.
      repository.courseDetailsJson = new Gson().toJson(coursesResponse.getData());
      CacheDatabase store = repository.store;
      String dataHash = coursesResponse.getData().getHash();
      // Replace the cached courses only when the server hash is not stored yet
      Cursor cursor = store.database.query("hashes", null, "hash = ?", new String[]{dataHash}, null, null, null);
      // An existing row with this hash means the cached list already matches the server, so
      // nothing is rewritten.
      if (cursor.getCount() > 0) {
        cursor.close();
      } else {
        cursor.close();
        store.database.beginTransaction();
        try {
          // The old list row is deleted first, leaving exactly one datatype 1 row under the new
          // hash.
          store.database.delete("hashes", "datatype = 1", new String[0]);
          ContentValues values = new ContentValues();
          values.put("hash", dataHash);
          values.put("datatype", 1);
          values.put("datavalue", repository.courseDetailsJson);
          store.database.insert("hashes", null, values);
          // Lesson rows (datatype 3) are cleared with each new list, so saveLessonHash will store
          // lesson JSON again instead of keeping the old rows.
          store.database.delete("hashes", "datatype = 3", new String[0]);
          store.database.setTransactionSuccessful();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          store.database.endTransaction();
        }
      }
      view.onCourseLoaded();
    } else {
      // A non-200 code in the body reports an empty message.
      view.onError("");
    }
  }
}

/*
 * Handles a single-course response the same way the course list is handled. A 200 code in the body
 * keeps the data JSON on the repository, and replaces the cached datatype 5 row only when its hash
 * is new, also clearing datatype 6 rows. After a network error, any cached course still counts as
 * loaded; otherwise the error message goes to the presenter.
 */
package api;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import callback.ResultCallback;
import presenter.CoursePresenter;
import ru.peldavel.data.models.remote.ServerResponse;
import ru.peldavel.data.models.remote.SingleCourseResponse;

public class SingleCourseCallback implements ResultCallback {
  public final PeldavelRepository repository;
  public final CoursePresenter view;

  public SingleCourseCallback(PeldavelRepository repository, CoursePresenter view) {
    this.repository = repository;
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    String savedCourse = repository.store.getSingleCourseData();
    if (savedCourse != null) {
      // A cached course is enough to report loaded, so the screen can open offline.
      view.onCourseLoaded();
      return;
    }

    view.onError(error.getMessage());
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    int code = response.getCode();
    if (code == 200) {
      SingleCourseResponse singleCourseResponse = JsonUtils.fromJson(body, SingleCourseResponse.class);
      // Assigned before the hash check, so the repository holds the fresh JSON even when the cache
      // is unchanged.
      repository.singleCourseJson = new Gson().toJson(singleCourseResponse.getData());
      CacheDatabase store = repository.store;
      String dataHash = singleCourseResponse.getData().getHash();
      // Replace the cached course only when the server hash is not stored yet
      Cursor cursor = store.database.query("hashes", null, "hash = ?", new String[]{dataHash}, null, null, null);
      // A stored row with this hash means the cache is current, so the transaction is skipped.
      if (cursor.getCount() > 0) {
        cursor.close();
      } else {
        cursor.close();
        store.database.beginTransaction();
        try {
          // Removing the old datatype 5 row first leaves one cached course under the new hash.
          store.database.delete("hashes", "datatype = 5", new String[0]);
          ContentValues values = new ContentValues();
          values.put("hash", dataHash);
          values.put("datatype", 5);
          values.put("datavalue", repository.singleCourseJson);
          store.database.insert("hashes", null, values);
          // Rows of datatype 6 are cleared along with each new course; no constant in
          // CacheDatabase names this type.
          store.database.delete("hashes", "datatype = 6", new String[0]);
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

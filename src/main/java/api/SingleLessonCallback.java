/*
 * Handles the reply to a one-lesson request. The body is checked through ServerResponse, parsed as
 * LessonDetailsResponse, and given the requested lessonId. It is then written once to the hashes
 * cache table as datatype 6, under a key from HashKeys, and handed to the presenter; failures and
 * other codes end in the presenter's onError.
 */
package api;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import callback.ResultCallback;
import listeners.LessonPresenter;
import ru.peldavel.data.models.remote.LessonDetailsResponse;
import ru.peldavel.data.models.remote.ServerResponse;
import util.HashKeys;

/**
 * Loads one lesson's details, caches them under a key derived from lessonId, and passes them to
 * the presenter.
 */
public class SingleLessonCallback implements ResultCallback {
  /**
   * The id the request was made for; it overrides the id in the reply.
   */
  public final int lessonId;
  public final PeldavelRepository repository;
  public final LessonPresenter view;

  public SingleLessonCallback(PeldavelRepository repo, int lessonId, LessonPresenter view) {
    this.lessonId = lessonId;
    this.repository = repo;
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    // With no network response the code passed is 200; needPayment is false for every request
    // failure.
    NetworkResponse response = error.networkResponse;
    if (response != null)
      view.onError(response.statusCode, error.getMessage(), false);
    else
      view.onError(200, error.getMessage(), false);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse serverResponse = new ServerResponse(body);
    if (serverResponse.getCode() == 200) {
      LessonDetailsResponse detailsResponse = JsonUtils.fromJson(body, LessonDetailsResponse.class);
      // Set before serializing, so both the cached JSON and the presenter carry the requested
      // lessonId.
      detailsResponse.getData().setId(lessonId);
      CacheDatabase store = repository.store;
      String lessonJson = new Gson().toJson(detailsResponse.getData());
      // Stored as datatype 6, and SingleCourseCallback clears all such rows whenever it replaces
      // the single course.
      String lessonHash = HashKeys.hashFor("slesson", lessonId);
      // Cache the lesson only when its key is not stored yet
      Cursor cursor = store.database.query("hashes", null, "hash = ?", new String[]{lessonHash}, null, null, null);
      // An existing row is never refreshed here, so a cached lesson keeps its first JSON. The
      // presenter still receives the fresh data.
      if (cursor.getCount() > 0) {
        // The cursor is closed in both branches before any write.
        cursor.close();
      } else {
        cursor.close();
        // The insert commits only if setTransactionSuccessful is reached. On an exception, the
        // stack trace is printed, the transaction ends without commit, and the presenter still
        // gets the lesson.
        store.database.beginTransaction();
        try {
          ContentValues values = new ContentValues();
          values.put("hash", lessonHash);
          values.put("datatype", 6);
          values.put("datavalue", lessonJson);
          store.database.insert("hashes", null, values);
          store.database.setTransactionSuccessful();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          store.database.endTransaction();
        }
      }
      // Reached whether or not the cache was written, so a cache failure never blocks the lesson.
      view.onLessonLoaded(detailsResponse.getData());
    } else {
      // Non-200 codes pass the server's code, message and payment flag to the presenter.
      view.onError(serverResponse.getCode(), serverResponse.getMsg(), serverResponse.getNeedPayment());
    }
  }
}

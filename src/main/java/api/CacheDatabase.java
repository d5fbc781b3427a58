/*
 * Caches server data in SQLite. The hashes table is a key-value store: a unique hash key, an
 * integer datatype and a text value. A second table, meditations, is looked up and deleted here by
 * url and id. This class writes payment data, the read-id list and lesson JSON itself. The course
 * callbacks write datatypes 1 and 5 directly through the public database field, and this class
 * reads them back. Each write runs in a transaction whose exceptions are printed and whose changes
 * are then rolled back.
 */
package api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import util.HashKeys;

public class CacheDatabase extends SQLiteOpenHelper {
  private final static String DB_NAME = "peldavel.db";
  private final static int DB_VERSION = 2;

  /**
   * Built once by getInstance from the application context, so the cached helper keeps no activity
   * alive.
   */
  public static CacheDatabase instance;
  public final SQLiteDatabase database;

  public CacheDatabase(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
    // Opening the writable database here runs onCreate or onUpgrade at construction, and this one
    // handle serves every later query.
    database = getWritableDatabase();
  }

  public static CacheDatabase getInstance(Context ctx) {
    if (instance == null) {
      synchronized (CacheDatabase.class) {
        if (instance == null)
          instance = new CacheDatabase(ctx.getApplicationContext());
      }
    }
    return instance;
  }

  /**
   * Deletes then inserts inside one transaction, because hash is the primary key and a second
   * payment_data row could not be inserted. An exception leaves the transaction unmarked, so the
   * delete is rolled back too.
   */
  public void savePaymentData(String paymentData) {
    database.beginTransaction();
    try {
      database.delete(HASHES_TABLE, "hash = ?", new String[]{HASH_PAYMENT_DATA});
      ContentValues values = new ContentValues();
      values.put("hash", HASH_PAYMENT_DATA);
      values.put("datatype", TYPE_PAYMENT_DATA);
      values.put("datavalue", paymentData);
      database.insert(HASHES_TABLE, null, values);
      database.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Keeps the read ids as one JSON integer list in a datatype 2 row. Returns false if valueId is
   * already listed and true otherwise, even when the write fails, since exceptions are only
   * printed. Example: stored "[3,7]" with 7 returns false; with 9 the row becomes "[3,7,9]".
   */
  public boolean addReadedValue(Integer valueId) {
    Cursor cursor = database.query(HASHES_TABLE,
        null, "datatype = " + TYPE_READED_VALUE, null, null, null, null);
    List<Integer> readedValues = null;
    if (cursor.moveToFirst()) {
      String rawIds = cursor.getString(cursor.getColumnIndex("datavalue"));
      // The type token makes Gson build a list of Integer rather than Double, so contains(valueId)
      // can match.
      readedValues = new Gson().fromJson(rawIds, new IntListTokenC(this).getType());
    }
    cursor.close();

    boolean needSave = true;
    if (readedValues != null) {
      if (readedValues.contains(valueId)) {
        needSave = false;
      } else {
        readedValues.add(valueId);
      }
    } else {
      readedValues = new ArrayList<>();
      readedValues.add(valueId);
    }

    if (!needSave) {
      return false;
    }

    database.beginTransaction();
    try {
      // Removing every datatype 2 row first leaves exactly one list row, keyed "readed_values".
      database.delete(HASHES_TABLE, "datatype = " + TYPE_READED_VALUE, new String[0]);

      ContentValues values = new ContentValues();
      values.put("hash", "readed_values");
      values.put("datatype", TYPE_READED_VALUE);
      values.put("datavalue", new Gson().toJson(readedValues));

      database.insert(HASHES_TABLE, null, values);

      database.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }

    return true;
  }

  /**
   * Datatypes 1 (course list) and 5 (single course) appear only as literals in queries and in the
   * callbacks; 3 marks lesson rows.
   */
  private final static String HASHES_TABLE = "hashes";
  private final static String HASH_PAYMENT_DATA = "payment_data";
  private final static int TYPE_READED_VALUE = 2;
  private final static int TYPE_PAYMENT_DATA = 4;
  private final static int TYPE_LESSON = 3;

  /**
   * Runs only for a new database, creating both tables directly at version 2.
   */
  @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE hashes ( hash TEXT PRIMARY KEY, datatype INTEGER, datavalue TEXT)");

    db.execSQL("CREATE TABLE meditations (id integer primary key autoincrement,url text, image_url text, name text, description text, coursename text, courselevel text, finish_text text, mode integer, theme integer,ispayed integer, data blob)");
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only a version 1 database is migrated; it lacks the meditations table, which is created here
    // in a transaction.
    if (oldVersion == 1) {
      db.beginTransaction();
      try {
        db.execSQL("CREATE TABLE meditations (id integer primary key autoincrement,url text, image_url text, name text, description text, coursename text, courselevel text, finish_text text, mode integer, theme integer,ispayed integer, data blob)");
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Returns the first datatype 1 value or null; CoursesCallback treats null as "no cached list"
   * when the network fails.
   */
  public String getCourseListData() {
    Cursor cursor = database.query(HASHES_TABLE,
        null, "datatype = 1", null, null, null, null);
    String courseList = null;
    if (cursor.moveToFirst()) {
      courseList = cursor.getString(cursor.getColumnIndex("datavalue"));
    }

    cursor.close();

    return courseList;
  }

  /**
   * Returns -1 when no meditation row has this url.
   */
  public int getMeditationId(String url) {
    Cursor cursor = database.query("meditations", null, "url = ?", new String[]{String.valueOf(url)}, null, null, null);
    int id = -1;
    if (cursor.moveToFirst()) {
      id = cursor.getInt(cursor.getColumnIndex("id"));
    }
    cursor.close();

    return id;
  }

  /**
   * The id is concatenated into the where clause; a missing id deletes nothing.
   */
  public void deleteMeditation(long id) {
    database.beginTransaction();
    try {
      database.delete("meditations", "id = " + id, new String[0]);
      database.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the datatype 5 row written by SingleCourseCallback, or null if none is stored.
   */
  public String getSingleCourseData() {
    Cursor cursor = database.query(HASHES_TABLE,
        null, "datatype = 5", null, null, null, null);
    String singleCourse = null;
    if (cursor.moveToFirst()) {
      singleCourse = cursor.getString(cursor.getColumnIndex("datavalue"));
    }

    cursor.close();

    return singleCourse;
  }

  /**
   * The key comes from HashKeys.hashFor. An existing row is never overwritten, so the first JSON
   * saved for a lesson stays until CoursesCallback clears datatype 3 rows.
   */
  public void saveLessonHash(int lessonId, String lessonJson) {
    String hash = HashKeys.hashFor("lesson", lessonId);
    Cursor cursor = database.query(HASHES_TABLE, null, "hash = ?", new String[]{hash}, null, null, null);
    // The cursor is closed on both paths before the method returns or writes.
    if (cursor.getCount() > 0) {
      cursor.close();
      return;
    }
    cursor.close();

    database.beginTransaction();
    try {
      ContentValues values = new ContentValues();
      values.put("hash", hash);
      values.put("datatype", TYPE_LESSON);
      values.put("datavalue", lessonJson);
      database.insert(HASHES_TABLE, null, values);
      database.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }
  }

}

/*
 * Serves course, lesson, payment, subscription, user and review data to presenters and listeners,
 * backed by a local cache database and an HTTP client. Read paths first check a cache, either a
 * JSON string held in a field or a row of the "hashes" table keyed by a text hash, and post a
 * request only when nothing is found. The methods that post requests start from
 * apiClient.getDefaultParams, add their own keys and hand postRequest a ResultCallback that reads
 * the reply code. Lesson and sleep lesson replies are written back to the table, so later loads of
 * the same id are answered locally. Favourite lessons are published through a LiveData field that
 * isFavourite reads.
 */
package api;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.HashKeys;
import callbacks.AuthPresenter;
import listeners.LessonPresenter;
import listeners.PaymentListener;
import app.presenters.SleepPresenter;
import app.presenters.SimpleCallback;
import callbacks.SubscriptionCallback;
import app.presenters.ShowPresenter;
import callback.ResultCallback;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import ru.peldavel.data.models.Course;
import ru.peldavel.data.models.CourseDetails;
import ru.peldavel.data.models.FavouritesData;
import ru.peldavel.data.models.Lesson;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.data.models.Level;
import ru.peldavel.data.models.PaymentDataPromo;
import ru.peldavel.data.models.SingleCourseDetails;
import ru.peldavel.data.models.SleepLessonDetails;
import ru.peldavel.data.models.TheoryIndexList;
import ru.peldavel.data.models.UserShow;
import ru.peldavel.data.models.remote.AuthResponse;
import ru.peldavel.data.models.remote.FavouriteLessonsResponse;
import ru.peldavel.data.models.remote.LessonDetailsResponse;
import ru.peldavel.data.models.remote.PaymentDataPromoResponse;
import ru.peldavel.data.models.remote.ServerResponse;
import ru.peldavel.data.models.remote.SleepLessonDetailsResponse;
import ru.peldavel.data.models.remote.SubscriptionResponse;

public class PeldavelRepository
{
    /**
     * Shared instance created by getInstance; it stays null until that method has run once.
     */
    public static PeldavelRepository instance;
    /**
     * Local cache database; its database field is queried directly for the "hashes" table.
     */
    public final CacheDatabase store;
    public final PeldavelApi apiClient;
    /**
     * Raw course list JSON read from the store. It is kept after the first non-null read and
     * parsed again on each getCourseDetails call.
     */
    public String courseDetailsJson = null;
    /**
     * Raw single course JSON, cached the same way for getSingleCourseDetails.
     */
    public String singleCourseJson = null;
    /**
     * Promo payment data as JSON, set only after a 200 reply in loadPaymentPromo. It lives in
     * memory only, so a new repository fetches it again.
     */
    public String promoJson = null;
    public String sleepCoursesJson = null;
    /** The theory categories from the last theory/index reply; empty until one arrives. */
    public List<TheoryIndexList> theoryIndex = new ArrayList<>();
    /**
     * Favourite lessons from the last 200 reply of loadFavouriteLessons. Its value is null until
     * then, which isFavourite treats as no favourites.
     */
    public final androidx.lifecycle.MutableLiveData<List<FavouritesData>> favouriteLessons = new androidx.lifecycle.MutableLiveData<>();

    public PeldavelRepository(PeldavelApi apiClient, CacheDatabase cacheDatabase)
    {
        this.apiClient = apiClient;
        store = cacheDatabase;
    }

    public static PeldavelRepository getInstance(PeldavelApi apiClient, CacheDatabase cacheDatabase)
    {
        // Creates the repository on the first call only. Later calls return the same object and
        // ignore their arguments.
        if (instance == null) {
            synchronized (PeldavelRepository.class) {
                if (instance == null) {
                    instance = new PeldavelRepository(apiClient, cacheDatabase);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the store has no course list. A null read is not cached, so the store is
     * asked again on the next call.
     */
    public CourseDetails getCourseDetails() {
        // The store is read only while the field is empty, so once the JSON has been found the
        // store is not asked again.
        if (courseDetailsJson == null) {
            courseDetailsJson = store.getCourseListData();
        }
        if (courseDetailsJson == null) {
            return null;
        } else {
            Gson gson = new Gson();
            // A new CourseDetails is parsed from the JSON on each call, so two callers never share
            // one object.
            return gson.fromJson(courseDetailsJson, CourseDetails.class);
        }
    }

    public void loadLesson(String token, final int lessonId, final LessonPresenter callback) {
        // Cache key for the lesson; for example, id 42 gives "lesson42". It is looked up in the
        // hashes table, whose datavalue column holds the lesson JSON.
        String hash = "lesson" + lessonId;
        Cursor cursor = store.database.query("hashes", null, "hash = ?", new String[]{hash}, null, null, null);
        String cachedJson;
        if (cursor.moveToFirst()) {
            cachedJson = cursor.getString(cursor.getColumnIndex("datavalue"));
        } else {
            cachedJson = null;
        }
        cursor.close();
        // A cache hit is answered synchronously and ends the method, so no request is made. The id
        // is set from the argument so the returned lesson carries the requested id.
        if (cachedJson != null) {
            LessonDetails cachedLesson = JsonUtils.fromJson(cachedJson, LessonDetails.class);
            cachedLesson.setId(lessonId);
            callback.onLessonLoaded(cachedLesson);
            return;
        }

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseData, String url) {
                ServerResponse serverResponse = new ServerResponse(responseData);
                int responseCode = serverResponse.getCode();
                if (responseCode == 200) {
                    LessonDetailsResponse response = JsonUtils.fromJson(responseData, LessonDetailsResponse.class);
                    // The id is set before the lesson is saved and passed on, so both the cached
                    // JSON and the object given to the callback carry it.
                    response.getData().setId( lessonId );
                    // Saving the lesson here lets the next loadLesson for this id be answered from
                    // the cache check above.
                    store.saveLessonHash(lessonId, (new Gson()).toJson(response.getData()));
                    callback.onLessonLoaded(response.getData());
                } else {
                    // A non-200 code in the body goes to onError with the server message and its
                    // need-payment flag.
                    callback.onError(responseCode, serverResponse.getMsg(), serverResponse.getNeedPayment());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    callback.onError(networkResponse.statusCode, error.getMessage(), false);
                } else {
                    callback.onError(200, error.getMessage(), false);
                }
            }
        };
        HashMap<String, String> params = apiClient.getDefaultParams();
        if (token != null) {
            // The user token travels in the _user_token parameter. If it is null, the key is left
            // out.
            params.put("_user_token", token);
        }
        // The id is sent as a decimal string; for example, 42 becomes "42".
        params.put("lesson_id", Integer.toString(lessonId));
        apiClient.postRequest("https://app.service.example/api/courses/get", params, new ForwardingCallbackA(apiClient, resultCallback));
    }

    public ArrayList<Integer> getCachedLessonIds() {
        // Lesson ids are stored under data type 2. Only the first matching row is read, and its
        // datavalue holds a JSON list of integers.
        Cursor cursor = store.database.query("hashes", null, "datatype = 2", null, null, null, null);
        ArrayList<Integer> lessons;
        if (cursor.moveToFirst()) {
            String json = cursor.getString(cursor.getColumnIndex("datavalue"));
            // For example, "[3,5,8]" becomes a list holding 3, 5 and 8.
            lessons = new Gson().fromJson(json, new IntListTokenA(store).getType());
        } else {
            lessons = null;
        }
        cursor.close();
        // No row, or a value that parses to null, gives an empty list, so callers never get null.
        if (lessons == null) {
            return new ArrayList<>();
        } else {
            return lessons;
        }
    }

    public SingleCourseDetails getSingleCourseDetails() {
        // Same caching rule as getCourseDetails: the store is read only while the field is still
        // null.
        if (singleCourseJson == null) {
            singleCourseJson = store.getSingleCourseData();
        }
        if (singleCourseJson != null) {
            Gson gson = new Gson();
            return gson.fromJson(singleCourseJson, SingleCourseDetails.class);
        }
        // Unlike getCourseDetails, a missing store value gives an empty SingleCourseDetails rather
        // than null.
        return new SingleCourseDetails();
    }

    public void loadSleepLesson(String token, final int lessonId, final SleepPresenter callback) {
        // Cache key for the sleep lesson; for example, id 7 gives "sleeplesson7".
        String hash = "sleeplesson" + lessonId;
        Cursor cursor = store.database.query("hashes", null, "hash = ?", new String[]{hash}, null, null, null);
        String cachedJson;
        if (cursor.moveToFirst()) {
            cachedJson = cursor.getString(cursor.getColumnIndex("datavalue"));
        } else {
            cachedJson = null;
        }
        cursor.close();
        // On a hit the callback is called at once and no request is sent.
        if (cachedJson != null) {
            SleepLessonDetails cachedLesson = JsonUtils.fromJson(cachedJson, SleepLessonDetails.class);
            cachedLesson.setId(lessonId);
            callback.onSleepLessonLoaded(cachedLesson);
            return;
        }

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseData, String url) {
                ServerResponse serverResponse = new ServerResponse(responseData);
                int responseCode = serverResponse.getCode();
                if (responseCode == 200) {
                    SleepLessonDetailsResponse response = JsonUtils.fromJson(responseData, SleepLessonDetailsResponse.class);
                    response.getData().setId( lessonId );
                    String json = (new Gson()).toJson(response.getData());
                    // The key for the insert is built by HashKeys.hashFor, while the read above
                    // concatenates "sleeplesson" and the id.
                    String hash = HashKeys.hashFor("sleeplesson", lessonId);
                    // Store the lesson only if it is not cached yet
                    Cursor cursor = store.database.query("hashes", null, "hash = ?", new String[]{hash}, null, null, null);
                    // When a row with this key is already present, nothing is written. The cursor
                    // is closed on both branches before the method goes on.
                    if (cursor.getCount() > 0) {
                        cursor.close();
                    } else {
                        cursor.close();
                        // The insert runs in a transaction. An exception is printed, and ending
                        // the transaction without setTransactionSuccessful rolls the insert back.
                        store.database.beginTransaction();
                        try {
                            ContentValues values = new ContentValues();
                            values.put("hash", hash);
                            // Sleep lessons are stored with data type 3, while the lesson id list
                            // is read from data type 2.
                            values.put("datatype", 3);
                            values.put("datavalue", json);
                            store.database.insert("hashes", null, values);
                            store.database.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            store.database.endTransaction();
                        }
                    }
                    // The callback gets the lesson whether or not a row was written.
                    callback.onSleepLessonLoaded(response.getData());
                } else {
                    callback.onError(responseCode, serverResponse.getMsg(), serverResponse.getNeedPayment());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    callback.onError(networkResponse.statusCode, error.getMessage(), false);
                } else {
                    callback.onError(200, error.getMessage(), false);
                }
            }
        };
        HashMap<String, String> params = apiClient.getDefaultParams();
        if (token != null) {
            params.put("_user_token", token);
        }
        params.put("lesson_id", Integer.toString(lessonId));
        apiClient.postRequest("https://app.service.example/api/sleep/get", params, new ForwardingCallbackB(apiClient, resultCallback));
    }

    public void loadPaymentPromo(String token, final PaymentListener listener) {
        // A cached promo is answered at once. With a null listener there is nothing to report, and
        // no request is sent either.
        if (promoJson != null)
        {
            if (listener != null) {
                PaymentDataPromo paymentData = (new Gson()).fromJson(promoJson, PaymentDataPromo.class);
                listener.onPaymentLoaded(paymentData);
            }
        } else {
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onSuccess(String responseData, String url) {
                    ServerResponse serverResponse = new ServerResponse(responseData);

                    int responseCode = serverResponse.getCode();
                    if (responseCode == 200) {
                        Gson gson = new Gson();
                        PaymentDataPromoResponse response = gson.fromJson(responseData, PaymentDataPromoResponse.class);
                        // The promo is cached as JSON before the listener is called, so later
                        // calls skip the network even when the listener here is null.
                        promoJson = gson.toJson(response.getData());

                        if (listener != null) {
                            listener.onPaymentLoaded(response.getData());
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(responseCode, serverResponse.getMsg(), false);
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    if (listener != null) {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            listener.onError(networkResponse.statusCode, error.getMessage(), false);
                        } else {
                            listener.onError(200, error.getMessage(), false);
                        }
                    }
                }
            };
            HashMap<String, String> params = apiClient.getDefaultParams();
            if (token != null) {
                params.put("_user_token", token);
            }
            // updateUserSettings sends the same version value.
            params.put("version", Integer.toString(146));
            apiClient.postRequest("https://app.service.example/api/payments/special_paygate", params, new ForwardingCallbackC(apiClient, resultCallback));
        }
    }

    public void loadSubscriptionStatus(String token, final SubscriptionCallback listener) {
        // Nothing is cached here: each call posts a request and passes the subscription data from
        // a 200 reply to the listener.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseData, String url) {
                ServerResponse serverResponse = new ServerResponse(responseData);
                int responseCode = serverResponse.getCode();
                if (responseCode == 200) {
                    SubscriptionResponse response = JsonUtils.fromJson(responseData, SubscriptionResponse.class);
                    listener.onSubscriptionLoaded(response.getSubData());
                } else {
                    listener.onError(responseCode, serverResponse.getMsg(), serverResponse.getNeedPayment());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    listener.onError(networkResponse.statusCode, error.getMessage(), false);
                } else {
                    listener.onError(200, error.getMessage(), false);
                }
            }
        };
        HashMap<String, String> params = apiClient.getDefaultParams();
        // The token is put only when there is one.
        if (token != null) params.put("_user_token", token);
        apiClient.postRequest("https://app.service.example/api/users/subscription_status", params, new ForwardingCallbackE(apiClient, resultCallback));
    }

    public void loadUser(String token, final ShowPresenter listener) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseData, String url) {
                ServerResponse serverResponse = new ServerResponse(responseData);

                int responseCode = serverResponse.getCode();
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(responseData);
                        // The user object is built from the "_data" member of the reply, handed
                        // over as a JSON string.
                        UserShow user = new UserShow(json.getJSONObject("_data").toString());
                        listener.onUserLoaded(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    listener.onError(responseCode, serverResponse.getMsg(), serverResponse.getNeedPayment());
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    listener.onError(networkResponse.statusCode, error.getMessage(), false);
                } else {
                    listener.onError(200, error.getMessage(), false);
                }
            }
        };
        // Without a token no request is made and the listener is not called.
        if (token != null) {
            HashMap<String, String> params = apiClient.getDefaultParams();
            params.put("_user_token", token);
                apiClient.postRequest("https://app.service.example/api/users/show", params, new ForwardingCallbackF(apiClient, resultCallback));
        }
    }

    public boolean isBasicCourseCompleted() {

        // Completion is judged against the lesson ids cached under data type 2.
        ArrayList<Integer> lessons = getCachedLessonIds();
        CourseDetails details = getCourseDetails();
        // Without a course list in the store, the answer is false.
        if (null == details) return false;
        if (null != details.getCourses()) {
            for (int j = 0; j < details.getCourses().size(); j++) {
                Course course = details.getCourses().get(j);
                // Only the first basic course that has at least one level with a non-null lesson
                // list decides the result. A basic course without levels is passed over and the
                // search goes on.
                if (course.isBasic()) {
                    if (null != course.getLevels() && course.getLevels().size() > 0) {
                        Level level = course.getLevels().get(0);
                        if (null != level.getLessons()) {
                            boolean returnValue = true;
                            // Every lesson of the first level must be among the cached ids. With
                            // lessons 3 and 4 and cached ids 1, 3 and 4 the result is true; with
                            // cached id 3 alone it is false. An empty lesson list gives true.
                            for (Lesson lesson : level.getLessons()) {
                                if (!lessons.contains(lesson.getId())) {
                                    returnValue = false;
                                    break;
                                }
                            }
                            return returnValue;
                        }
                    }
                }
            }
        }
        // No basic course with such a level means false.
        return false;
    }

    public boolean isFavourite(int id) {
        // A linear scan of the last favourites list. Before loadFavouriteLessons has set a value,
        // every id is reported as not favourite.
        if (favouriteLessons.getValue() != null) {
            List<FavouritesData> list = favouriteLessons.getValue();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public void syncProgress( String token ) {
        // The reply is handled by SyncCallback, which saves it to the store when the code is 200.
        apiClient.loadPaymentData(token, new SyncCallback(this) );
    }

    public void submitReview(final String token, final String email, final String text, final SimpleCallback listener) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseData, String url) {
                ServerResponse serverResponse = new ServerResponse(responseData);

                if (serverResponse.getCode() == 200) {
                    listener.onSuccess();
                } else {
                    listener.onError(serverResponse.getCode(), serverResponse.getMsg(), serverResponse.getNeedPayment());
                }

            }

            @Override
            public void onFailure(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    listener.onError(networkResponse.statusCode, error.getMessage(), false);
                } else {
                    listener.onError(200, error.getMessage(), false);
                }
            }
        };
        HashMap<String, String> params = apiClient.getDefaultParams();
        if (token != null) {
            params.put("_user_token", token);
        }
        // The email is optional and left out when null, while the review text is always put.
        if (email != null) {
            params.put("email", email);
        }
        params.put("review", text);
        apiClient.postRequest("https://app.service.example/api/reviews/create", params, new ForwardingCallbackG(apiClient, resultCallback));
    }

    public void updateUserSettings(final String token, HashMap<String, String> settings, final SimpleCallback listener) {
        // A null token is rejected at once with code 0, and no request is sent.
        if (null == token) {
            listener.onError(0, "Пустой токен",false);
            return;
        }

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseData, String url) {
                // Any reply that reaches onSuccess is reported as success; the code in the reply
                // body is not read here.
                listener.onSuccess();
            }

            @Override
            public void onFailure(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    listener.onError(networkResponse.statusCode, error.getMessage(), false);
                } else {
                    listener.onError(200, error.getMessage(), false);
                }
            }
        };
        HashMap<String, String> params = apiClient.getDefaultParams();
        params.put("_user_token", token);
        params.put("version", Integer.toString(146));
        // The settings are added last, so an entry with the same key as a default, the token or
        // the version replaces that value.
        params.putAll(settings);
        apiClient.postRequest("https://app.service.example/api/users/set", params, new ForwardingCallbackH(apiClient, resultCallback));
    }

    public void loadFavouriteLessons(String token) {
        // Replies other than 200, and transport failures, leave favouriteLessons unchanged.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseData, String url) {
                ServerResponse serverResponse = new ServerResponse(responseData);
                if (serverResponse.getCode() == 200) {
                    FavouriteLessonsResponse response = JsonUtils.fromJson(responseData, FavouriteLessonsResponse.class);
                    // LiveData.setValue must be called on the main thread; observers then receive
                    // the new list.
                    favouriteLessons.setValue(response.getFavData().getFavLessons());
                }
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        };
        HashMap<String, String> params = apiClient.getDefaultParams();
        if (token != null) {
            params.put("_user_token", token);
        }
        // This callback is passed to postRequest directly rather than through a forwarding
        // wrapper, unlike the other requests here.
        apiClient.postRequest("https://app.service.example/api/likes/lessons/list", params, resultCallback);
    }

    public void validateReceipt(String receipt, String userToken, final AuthPresenter callback) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(String responseData, String url) {
                ServerResponse serverResponse = new ServerResponse(responseData);

                int responseCode = serverResponse.getCode();
                if (responseCode == 200) {
                    AuthResponse response = JsonUtils.fromJson(responseData, AuthResponse.class);
                    callback.onAuthSuccess(response.getAuthData());
                } else {
                    callback.onError(responseCode, serverResponse.getMsg(), serverResponse.getNeedPayment());
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    callback.onError(networkResponse.statusCode, error.getMessage(), false);
                } else {
                    callback.onError(200, error.getMessage(), false);
                }
            }
        };
        HashMap<String, String> params = apiClient.getDefaultParams();
        // A null receipt is sent as the text "null", so the receipt key is always present.
        if (receipt != null) {
            params.put("receipt", receipt);
        } else {
            params.put("receipt", "null");
        }
        if (userToken != null) {
            params.put("_user_token", userToken);
        }
        apiClient.postRequest("https://app.service.example/api/payments/validate", params, new ForwardingCallbackI(apiClient, resultCallback));
    }
}

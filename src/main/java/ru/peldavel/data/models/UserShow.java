/*
 * Builds a user profile from a raw JSON string by walking it with org.json, even though the fields
 * carry Gson names. The constructor reads the scalar settings and the aims list. It then walks the
 * nested stats.courses object, turning each course key, its levels and their lesson keys into
 * UserCourses and UserLevel objects held in completed. Getters expose the result. A JSONException
 * partway through leaves the fields read so far set and the rest at their defaults.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class UserShow {
    private static final String TAG = "UserShow";

    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "access_valid_till")
    private String access_valid_till;

    @SerializedName(value = "version")
    private int version;

    public ArrayList<Integer> getAims() {
        return aims;
    }

    @SerializedName(value = "aims")
    private ArrayList<Integer> aims;

    public boolean isPush_notifications() {
        return push_notifications;
    }

    @SerializedName(value = "push_notifications")
    private boolean push_notifications;
    @SerializedName(value = "push_time")
    private String push_time;
    @SerializedName(value = "locale")
    private String locale;
    @SerializedName(value = "timezone")
    private String timezone;

    public ArrayList<UserCourses> getCompleted() {
        return completed;
    }

    /**
     * Starts as an empty list, so getCompleted does not return null even when parsing fails before
     * the list is rebuilt.
     */
    private ArrayList<UserCourses> completed = new ArrayList<>();

    /**
     * rawData must be a JSON object string. A missing id, access_valid_till, push_notifications,
     * push_time, locale, timezone or stats.courses throws a JSONException, which is caught and
     * printed. A non-numeric course, level or lesson key throws a NumberFormatException, which is
     * not caught here.
     */
    public UserShow(String rawData) {
        try {
            JSONObject mainJsonObject = new JSONObject(rawData);
            this.id = mainJsonObject.getInt("id");
            this.access_valid_till = mainJsonObject.getString("access_valid_till");
            this.aims = new ArrayList<>();
            // optJSONArray gives null for a missing or non-array aims value, so the loop condition
            // checks for null and aims stays an empty list.
            JSONArray jsonAims = mainJsonObject.optJSONArray("aims");
            for (int i = 0; jsonAims != null && i < jsonAims.length(); i++) {
                this.aims.add(jsonAims.getInt(i));
            }
            this.push_notifications = mainJsonObject.getBoolean("push_notifications");
            this.push_time = mainJsonObject.getString("push_time");
            this.locale = mainJsonObject.getString("locale");
            this.timezone = mainJsonObject.getString("timezone");
            // Expected shape, for example stats: {courses: {"3": {levels: {"7": {lessons: {"12":
            // …, "15": …}}}}}}. This yields one UserCourses with id 3 holding a UserLevel with id
            // 7 whose list has 12 and 15.
            JSONObject jsonStatObjects = mainJsonObject.getJSONObject("stats");
            JSONObject jsonCourseObject = jsonStatObjects.getJSONObject("courses");
            Iterator<String> courseKeys = jsonCourseObject.keys();
            this.completed = new ArrayList<>();
            for (; courseKeys.hasNext(); ) {
                String courseKey = courseKeys.next();
                // Course entries whose value is not an object are skipped. An object without
                // levels throws and ends all further parsing, keeping the courses already added.
                if (jsonCourseObject.get(courseKey) instanceof JSONObject) {
                    JSONObject jsonCourseItem = (JSONObject) jsonCourseObject.get(courseKey);
                    JSONObject jsonLevelObject = jsonCourseItem.getJSONObject("levels");
                    Iterator<String> levelKeys = jsonLevelObject.keys();
                    ArrayList<UserLevel> levelList = new ArrayList<>();

                    for (; levelKeys.hasNext(); ) {
                        String levelKey = levelKeys.next();
                        if (jsonLevelObject.get(levelKey) instanceof JSONObject) {
                            JSONObject jsonLevelItem = (JSONObject) jsonLevelObject.get(levelKey);
                            JSONObject jsonLessonObject = jsonLevelItem.getJSONObject("lessons");
                            ArrayList<Integer> lessonList = new ArrayList<>();
                            Iterator<String> lessonKeys = jsonLessonObject.keys();
                            // Only the lesson keys are used and their values are ignored, so each
                            // key becomes one entry in the level's list whatever it holds.
                            for (; lessonKeys.hasNext(); ) {
                                String lessonKey = lessonKeys.next();
                                lessonList.add(Integer.valueOf(lessonKey));
                            }
                            // A level is added even when its lessons object is empty, which gives
                            // it a completed count of zero.
                            levelList.add(new UserLevel(Integer.valueOf(levelKey), lessonList));
                        }
                    }
                    // A course is added even if none of its levels were objects, in which case its
                    // level list is empty.
                    completed.add(new UserCourses(Integer.valueOf(courseKey), levelList));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAccess_valid_till() {
        return access_valid_till;
    }

    public int getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    public String getPush_time() {
        return push_time;
    }

    public String getTimezone() {
        return timezone;
    }

    public int getVersion() {
        return version;
    }
}

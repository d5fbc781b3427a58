/*
 * Identifies one lesson by its course, level and lesson ids. The constructor sets all three, and
 * Gson maps them from camelCase JSON keys.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class CourseReaded {
    @SerializedName(value = "courseId")
    private int courseId;

    public CourseReaded(int courseId, int levelId, int lessonId) {
        this.courseId = courseId;
        this.levelId = levelId;
        this.lessonId = lessonId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public int getLevelId() {
        return levelId;
    }

    @SerializedName(value = "levelId")
    private int levelId;
    @SerializedName(value = "lessonId")
    private int lessonId;
}

/*
 * Gson model for a course-list reply: the "_data" object becomes CourseDetails, next to the status
 * fields from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.CourseDetails;

import com.google.gson.annotations.SerializedName;

public class CoursesResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private CourseDetails data;

    public CourseDetails getData() {
        return data;
    }
}

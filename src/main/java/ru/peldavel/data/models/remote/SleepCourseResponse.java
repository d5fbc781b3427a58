/*
 * Gson model for a sleep-course reply: the "_data" object becomes SleepCourseDetails, beside the
 * status fields from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.SleepCourseDetails;

import com.google.gson.annotations.SerializedName;

public class SleepCourseResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private SleepCourseDetails data;

    public SleepCourseDetails getData() {
        return data;
    }
}

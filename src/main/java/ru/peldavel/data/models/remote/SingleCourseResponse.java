/*
 * Gson model for a single-course reply: the "_data" object becomes SingleCourseDetails, beside the
 * status fields from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.SingleCourseDetails;

import com.google.gson.annotations.SerializedName;

public class SingleCourseResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private SingleCourseDetails data;

    public SingleCourseDetails getData() {
        return data;
    }
}

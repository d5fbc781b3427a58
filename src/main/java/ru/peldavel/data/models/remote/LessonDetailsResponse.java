/*
 * Gson model for a lesson reply: the "_data" object becomes LessonDetails, next to the status
 * fields from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.LessonDetails;

import com.google.gson.annotations.SerializedName;

public class LessonDetailsResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private LessonDetails data;

    public LessonDetails getData() {
        return data;
    }
}

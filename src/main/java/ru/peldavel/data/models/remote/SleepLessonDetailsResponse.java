/*
 * Gson model for a sleep-lesson reply: the "_data" object becomes SleepLessonDetails, beside the
 * status fields from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.SleepLessonDetails;

import com.google.gson.annotations.SerializedName;

public class SleepLessonDetailsResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private SleepLessonDetails data;

    public SleepLessonDetails getData() {
        return data;
    }
}

/*
 * Lesson details with a theme number and theme name added; all other fields and getters come from
 * LessonDetails.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class SleepLessonDetails extends LessonDetails {
    @SerializedName(value = "theme")
    private int theme;
    @SerializedName(value = "theme_name")
    private String theme_name;

    public int getTheme() {
        return theme;
    }

    public String getTheme_name() {
        return theme_name;
    }
}

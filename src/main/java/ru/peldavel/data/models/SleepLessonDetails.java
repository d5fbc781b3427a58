package ru.peldavel.data.models;

import u5.b_2;

/**
 * Adds the theme number and name to lesson details. The id is still filled from "lesson_id".
 */
public class SleepLessonDetails extends LessonDetails {
    @b_2(value = "theme")
    private int theme;
    @b_2(value = "theme_name")
    private String theme_name;

    public int getTheme() {
        return theme;
    }

    public String getTheme_name() {
        return theme_name;
    }
}

package ru.peldavel.data.models;

import java.util.ArrayList;

import u5.b_2;

public class LessonDetails {
    @b_2(value = "finish_text")
    private String finish_text;
    /**
     * The id is filled from "lesson_id", not "id". setId lets it be overwritten afterwards.
     */
    @b_2(value = "lesson_id")
    private int id;
    @b_2(value = "name")
    private String name;
    @b_2(value = "versions")
    private ArrayList<LessonVersion> versions;

    public void setId(int id) {
        this.id = id;
    }

    public String getFinish_text() {
        return finish_text;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<LessonVersion> getVersions() {
        return versions;
    }
}

/*
 * Detailed lesson data from JSON: name, finish text, the list of playable versions, and an id read
 * from the lesson_id key.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LessonDetails {
    @SerializedName(value = "finish_text")
    private String finish_text;
    /**
     * The field is named id but the JSON key is lesson_id; setId lets a caller overwrite it after
     * parsing.
     */
    @SerializedName(value = "lesson_id")
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "versions")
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

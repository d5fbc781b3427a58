/*
 * A named level with an id and its ordered lessons, parsed by Gson; Course.getLevelName searches
 * these ids and returns getName.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Level {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "lessons")
    private ArrayList<Lesson> lessons;

    public int getId() {
        return id;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

    public String getName() {
        return name;
    }
}

/*
 * Gson fills both fields from the JSON keys "id" and "name"; a missing key leaves 0 or null.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

/** One post of a theory category. */
public class TheoryPostDetails {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Top-level Gson target for the course list response: the courses, a hash string and a list of
 * integer stats, each left null when its key is missing from the JSON.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class CourseDetails {
    @SerializedName(value = "courses")
    private ArrayList<Course> courses;

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public String getHash() {
        return hash;
    }

    @SerializedName(value = "hash")
    private String hash;
    @SerializedName(value = "stats")
    private ArrayList<Integer> stats;

    public ArrayList<Integer> getStats() {
        return stats;
    }
}

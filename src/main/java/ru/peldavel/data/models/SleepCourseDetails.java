/*
 * Wrapper for the sleep categories response: the list under sleep_categories, a hash and integer
 * stats.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SleepCourseDetails {
    @SerializedName(value = "sleep_categories")
    private List<SleepCourse> courses;

    /**
     * Gson builds the object through this constructor, so missing keys leave empty lists and an
     * empty hash instead of null.
     */
    public SleepCourseDetails() {
        this.courses = new ArrayList<>();
        this.stats = new ArrayList<>();
        this.hash = "";
    }

    public List<SleepCourse> getCourses() {
        return courses;
    }

    public String getHash() {
        return hash;
    }

    @SerializedName(value = "hash")
    private String hash;
    @SerializedName(value = "stats")
    private List<Integer> stats;

    public List<Integer> getStats() {
        return stats;
    }
}

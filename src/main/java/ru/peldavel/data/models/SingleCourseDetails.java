/*
 * Response wrapper for single lessons: a list under single_lessons, a hash and a saved image url.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class SingleCourseDetails {
    @SerializedName(value = "single_lessons")
    private ArrayList<SingleCourse> courses;

    public ArrayList<SingleCourse> getCourses() {
        return courses;
    }

    public String getHash() {
        return hash;
    }

    public String getSavedImage() {
        return saved_image;
    }

    @SerializedName(value = "hash")
    private String hash;
    @SerializedName(value = "saved_image_url")
    private String saved_image;

    /**
     * Gson calls this no-argument constructor, so courses and hash start as an empty list and an
     * empty string and keep those values when their keys are absent; saved_image stays null.
     */
    public SingleCourseDetails() {
        this.courses = new ArrayList<>();
        this.hash = "";
    }
}

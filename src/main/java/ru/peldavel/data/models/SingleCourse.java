/*
 * A single-lesson entry parsed by Gson with id, name, subname, image url and a paid flag, read
 * only through getters. SingleCourseDetails lists these under its single_lessons key.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class SingleCourse {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "subname")
    private String subname;
    @SerializedName(value = "image_url")
    private String image_url;
    @SerializedName(value = "paid")
    private boolean paid;

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public boolean isPaid() {
        return paid;
    }
}

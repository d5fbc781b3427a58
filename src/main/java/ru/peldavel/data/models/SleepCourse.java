/*
 * A sleep category parsed by Gson: id and name, image urls, a theme number with its name, a hash,
 * and the meditations it contains as SleepMeditation items. It has only getters, so its values
 * come from deserialization. Keys missing from the JSON leave their fields null or zero.
 */
package ru.peldavel.data.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SleepCourse {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "image_url")
    private String image_url;
    @SerializedName(value = "theme")
    private int theme;
    @SerializedName(value = "theme_name")
    private String theme_name;
    @SerializedName(value = "hash")
    private String hash;
    @SerializedName(value = "saved_image_url")
    private String saved_image_url;
    @SerializedName(value = "meditations")
    private List<SleepMeditation> meditations;

    public String getHash() {
        return hash;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public List<SleepMeditation> getMeditations() {
        return meditations;
    }

    public String getName() {
        return name;
    }

    public String getSaved_image_url() {
        return saved_image_url;
    }

    public int getTheme() {
        return theme;
    }

    public String getTheme_name() {
        return theme_name;
    }
}

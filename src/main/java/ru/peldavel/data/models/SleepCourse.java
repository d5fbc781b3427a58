package ru.peldavel.data.models;

import java.util.List;

import u5.b_2;

/**
 * A sleep category holding its meditations. theme and theme_name are kept side by side, and
 * nothing here ties one to the other.
 */
public class SleepCourse {
    @b_2(value = "id")
    private int id;
    @b_2(value = "name")
    private String name;
    @b_2(value = "image_url")
    private String image_url;
    @b_2(value = "theme")
    private int theme;
    @b_2(value = "theme_name")
    private String theme_name;
    @b_2(value = "hash")
    private String hash;
    @b_2(value = "saved_image_url")
    private String saved_image_url;
    @b_2(value = "meditations")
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

    /**
     * Returns the list field itself, which is null until assigned because there is no constructor.
     */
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

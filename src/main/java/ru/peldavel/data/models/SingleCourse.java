package ru.peldavel.data.models;

import u5.b_2;

/**
 * One entry of the "single_lessons" list. paid is false and the other fields null until assigned,
 * because none has an initializer.
 */
public class SingleCourse {
    @b_2(value = "id")
    private int id;
    @b_2(value = "name")
    private String name;
    @b_2(value = "subname")
    private String subname;
    @b_2(value = "image_url")
    private String image_url;
    @b_2(value = "paid")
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

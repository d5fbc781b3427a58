package ru.peldavel.data.models;

import u5.b_2;

public class LessonVersion {
    @b_2(value = "hash")
    private String hash;
    /**
     * length is a string and secs an int. Neither is derived from the other here.
     */
    @b_2(value = "length")
    private String length;
    @b_2(value = "name")
    private String name;
    @b_2(value = "secs")
    private int secs;
    @b_2(value = "url")
    private String url;

    public String getHash() {
        return hash;
    }

    public String getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public int getSecs() {
        return secs;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * One version of a lesson's media as parsed by Gson: a hash, a length kept as a string, a name, a
 * duration in whole seconds and a url. With no setters or constructor arguments, its values are
 * set by Gson.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class LessonVersion {
    @SerializedName(value = "hash")
    private String hash;
    @SerializedName(value = "length")
    private String length;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "secs")
    private int secs;
    @SerializedName(value = "url")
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

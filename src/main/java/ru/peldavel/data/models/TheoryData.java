/*
 * A title and link pair parsed by Gson from the title and link keys, read through getters.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class TheoryData {
    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "link")
    private String link;
}

/*
 * Wraps the single html string that Gson parses from a JSON response.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class TheoryHtml {
    @SerializedName(value = "html")
    private String html;

    public String getHtml() {
        return html;
    }
}

/*
 * Gson model for a theory-page reply: the "_data" object becomes TheoryHtml, beside the status
 * fields from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.TheoryHtml;

import com.google.gson.annotations.SerializedName;

public class TheoryHtmlResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private TheoryHtml data;

    public TheoryHtml getData() {
        return data;
    }
}

/*
 * Gson model for a theory-category reply: the "_data" object becomes one TheoryIndexList, beside
 * the ServerResponse status fields.
 */
package ru.peldavel.data.models.remote;

import ru.peldavel.data.models.TheoryIndexList;

import com.google.gson.annotations.SerializedName;

public class TheoryCategoryResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private TheoryIndexList data;

    public TheoryIndexList getData() {
        return data;
    }
}

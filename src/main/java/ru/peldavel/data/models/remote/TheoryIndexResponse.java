/*
 * Gson model whose "_data" is a JSON array, read as a list of TheoryIndexList entries, alongside
 * the status fields inherited from ServerResponse.
 */
package ru.peldavel.data.models.remote;

import java.util.List;

import ru.peldavel.data.models.TheoryIndexList;

import com.google.gson.annotations.SerializedName;

public class TheoryIndexResponse extends ServerResponse {
    @SerializedName(value = "_data")
    private List<TheoryIndexList> data;

    public List<TheoryIndexList> getData() {
        return data;
    }
}

/*
 * One theory section with an id, a name and its posts as TheoryPostDetails. setId lets a caller
 * replace the id after Gson has parsed it.
 */
package ru.peldavel.data.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TheoryIndexList {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "posts")
    private List<TheoryPostDetails> posts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public List<TheoryPostDetails> getPosts() {
        return posts;
    }
}

package ru.peldavel.data.models;

import java.util.List;

import u5.b_2;

public class TheoryIndexList {
    @b_2(value = "id")
    private int id;
    @b_2(value = "name")
    private String name;
    @b_2(value = "posts")
    private List<TheoryPostDetails> posts;

    public int getId() {
        return id;
    }

    /**
     * Only the id can be changed after creation; name and posts have no setters.
     */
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

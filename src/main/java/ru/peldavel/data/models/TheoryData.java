package ru.peldavel.data.models;

import u5.b_2;

/**
 * Title and link of a theory entry. Both are null until assigned.
 */
public class TheoryData {
    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    @b_2(value = "title")
    private String title;
    @b_2(value = "link")
    private String link;
}

package ru.peldavel.data.models;

import u5.b_2;

/**
 * Wraps one html string, which is null until assigned because there is no constructor.
 */
public class TheoryHtml {
    @b_2(value = "html")
    private String html;

    public String getHtml() {
        return html;
    }
}

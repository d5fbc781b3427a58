package ru.peldavel.data.models;

import u5.b_2;

public class Lesson {
    @b_2(value = "id")
    private int id;
    @b_2(value = "name")
    private String name;
    @b_2(value = "finish_text")
    private String finish_text;
    @b_2(value = "paid")
    private boolean paid;

    public String getFinish_text() {
        return finish_text;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public boolean isPaid() {
        return paid;
    }

    @b_2(value = "number")
    private int number;
    /**
     * These two flags have no key annotation and start false. They change only through the setters
     * below.
     */
    private boolean isReaded = false;
    private boolean showPlay = false;

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public boolean isShowPlay() {
        return showPlay;
    }

    public void setShowPlay(boolean showPlay) {
        this.showPlay = showPlay;
    }
}

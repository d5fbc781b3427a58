/*
 * One lesson within a level, filled by Gson with id, name, finish text, paid flag and number. Two
 * extra flags, isReaded and showPlay, carry no annotation and start false. Only their setters
 * change them after construction, so they hold state that callers set on top of the parsed data.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class Lesson {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "finish_text")
    private String finish_text;
    @SerializedName(value = "paid")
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

    @SerializedName(value = "number")
    private int number;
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

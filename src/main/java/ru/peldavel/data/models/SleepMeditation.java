/*
 * A sleep meditation parsed from JSON, with a read flag that starts false and changes only through
 * setReaded.
 */
package ru.peldavel.data.models;

import com.google.gson.annotations.SerializedName;

public class SleepMeditation {
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "secs")
    private int secs;
    @SerializedName(value = "paid")
    private boolean paid;
    private boolean isReaded = false;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Rounds seconds to whole minutes and appends a minutes suffix: 89 secs gives 1.48, which
     * rounds to 1, and 90 gives 1.5, which rounds to 2.
     */
    public String getTime() {
        return Math.round(secs / 60.0) + " мин";
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }
}

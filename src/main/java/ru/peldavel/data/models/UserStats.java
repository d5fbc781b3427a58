/*
 * Holds four usage figures, days, minutes, lessons and mean minutes, that are set only by the
 * constructor and read through getters. It has no Gson annotations, so code builds it directly.
 */
package ru.peldavel.data.models;

public class UserStats {
    private int days;
    private int minutes;
    private int lessons;
    private int mean_minutes;

    public UserStats(int days, int minutes, int lessons, int mean_minutes) {
        this.days = days;
        this.minutes = minutes;
        this.lessons = lessons;
        this.mean_minutes = mean_minutes;
    }

    public int getDays() {
        return days;
    }

    public int getLessons() {
        return lessons;
    }

    public int getMean_minutes() {
        return mean_minutes;
    }

    public int getMinutes() {
        return minutes;
    }
}

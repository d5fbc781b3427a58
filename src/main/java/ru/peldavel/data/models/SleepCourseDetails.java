package ru.peldavel.data.models;

import java.util.ArrayList;
import java.util.List;

import u5.b_2;

public class SleepCourseDetails {
    @b_2(value = "sleep_categories")
    private List<SleepCourse> courses;

    /**
     * Starts with empty lists and an empty hash, so a fresh instance can be iterated without null
     * checks.
     */
    public SleepCourseDetails() {
        this.courses = new ArrayList<>();
        this.stats = new ArrayList<>();
        this.hash = "";
    }

    public List<SleepCourse> getCourses() {
        return courses;
    }

    public String getHash() {
        return hash;
    }

    @b_2(value = "hash")
    private String hash;
    @b_2(value = "stats")
    private List<Integer> stats;

    public List<Integer> getStats() {
        return stats;
    }
}

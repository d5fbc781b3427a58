package ru.peldavel.data.models;

import java.util.ArrayList;

import u5.b_2;

/**
 * Course list with its hash and stats. Each is null until assigned, because no constructor sets
 * defaults.
 */
public class CourseDetails {
    @b_2(value = "courses")
    private ArrayList<Course> courses;

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public String getHash() {
        return hash;
    }

    @b_2(value = "hash")
    private String hash;
    @b_2(value = "stats")
    private ArrayList<Integer> stats;

    public ArrayList<Integer> getStats() {
        return stats;
    }
}

package ru.peldavel.data.models;

import java.util.ArrayList;

import u5.b_2;

/**
 * getLessons returns the list field itself, so changes made through it change this level.
 */
public class Level {
    @b_2(value = "id")
    private int id;
    @b_2(value = "name")
    private String name;
    @b_2(value = "lessons")
    private ArrayList<Lesson> lessons;

    public int getId() {
        return id;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

    public String getName() {
        return name;
    }
}

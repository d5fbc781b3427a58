/*
 * Groups a user's completed levels under a course id. UserShow builds one of these per course key
 * in its stats.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;

public class UserCourses {
    private Integer course_id;
    private ArrayList<UserLevel> levels;

    public UserCourses(Integer course_id, ArrayList<UserLevel> levels) {
        this.course_id = course_id;
        this.levels = levels;
    }

    public Integer getCourse_id() {
        return course_id;
    }

    public ArrayList<UserLevel> getLevels() {
        return levels;
    }
}

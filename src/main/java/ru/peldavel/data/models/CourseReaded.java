package ru.peldavel.data.models;

import u5.b_2;

public class CourseReaded {
    @b_2(value = "courseId")
    private int courseId;

    /**
     * Ties one course, level and lesson id together. The values cannot change after construction.
     */
    public CourseReaded(int courseId, int levelId, int lessonId) {
        this.courseId = courseId;
        this.levelId = levelId;
        this.lessonId = lessonId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public int getLevelId() {
        return levelId;
    }

    @b_2(value = "levelId")
    private int levelId;
    @b_2(value = "lessonId")
    private int lessonId;
}

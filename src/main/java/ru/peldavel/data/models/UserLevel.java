/*
 * Lists the ids of the completed lessons in one level.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;

public class UserLevel {
    private Integer level_id;
    private ArrayList<Integer> completed;

    public UserLevel(Integer level_id, ArrayList<Integer> completed) {
        this.level_id = level_id;
        this.completed = completed;
    }

    public ArrayList<Integer> getCompleted() {
        return completed;
    }

    /**
     * Counts completed lessons and treats a null list as zero, so callers need no null check; an
     * empty list also gives 0.
     */
    public Integer getCompletedCount() {
        if(completed!=null) {
            return completed.size();
        } else {
            return 0;
        }
    }

    public Integer getLevel_id() {
        return level_id;
    }
}

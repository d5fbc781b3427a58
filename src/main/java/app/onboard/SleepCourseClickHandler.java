/*
 * Holds the SleepFragment whose fragment manager opens a tapped course; the field is final, so one
 * handler serves one fragment.
 */
package app.onboard;

import app.adapters.SleepCourseAdapter;

/**
 * The sleep tab's course listener. SleepCourseAdapter casts its listener to this class and opens
 * the tapped course's SleepCoursesFragment through the fragment manager of sleepFragment.
 */
public final class SleepCourseClickHandler implements SleepCourseAdapter.SleepCourseListener {
    public final SleepFragment sleepFragment;

    public SleepCourseClickHandler(SleepFragment sleepFragment) {
        this.sleepFragment = sleepFragment;
    }
}

/*
 * Shows the lessons of one course in a vertical list and starts playback for a chosen lesson.
 * onCreate reads "course_id" and "is_single" from the intent. initCourseList then finds the course
 * in the repository's cached list, or loads the single-course details, and installs a
 * CourseDetailAdapter whose navigator is this activity. startLesson sends the lesson as JSON to
 * PlayScreen. For a non-basic list course opened before the basics are done, it first shows
 * WarningBasic once and parks the request in the pending fields. onActivityResult then either
 * switches to the basic course or replays the parked lesson.
 */
package ru.peldavel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.PeldavelApi;
import api.CacheDatabase;
import api.PeldavelRepository;
import api.PreferencesStore;

import app.adapters.CourseDetailAdapter;
import app.listeners.BaseActivity;

import state.OnboardingState;
import com.google.gson.Gson;
import analytics.Analytics;

import java.util.Objects;

import ru.peldavel.R;
import ru.peldavel.data.models.Course;
import ru.peldavel.data.models.CourseDetails;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.data.models.SingleCourseDetails;

public class CourseActivity extends BaseActivity implements CourseDetailAdapter.CourseNavigator {
    /**
     * Id of the course to show, taken from the "course_id" extra. It is replaced by the basic
     * course's id when the warning returns OK.
     */
    public int course_id;
    /**
     * When true, the screen shows single-course details instead of an entry from the course list.
     * This choice decides which data source, adapter constructor and PlayScreen extras are used.
     */
    public boolean isSingle;
    public RecyclerView recyclerView;
    public PeldavelRepository repository;

    /**
     * The list entry whose id equals course_id. It stays null when no entry matches, and then no
     * adapter is installed.
     */
    public Course course;
    public SingleCourseDetails singleCourse;
    // Lesson request held back while the basics warning is shown
    public LessonDetails pendingLesson;
    /**
     * Level and paid flag of the held-back lesson, passed unchanged to startLesson when the
     * warning is dismissed without OK.
     */
    public String pendingCourseLevel;
    public boolean pendingPaid = false;

    /**
     * Reads the single-course details from the repository on each call and builds a new adapter
     * with the current subscription state, so a refresh on resume picks up changes.
     */
    public void showSingleCourse() {
        this.singleCourse = repository.getSingleCourseDetails();

        PreferencesStore prefs = PreferencesStore.getInstance(this);
        CourseDetailAdapter adapter = new CourseDetailAdapter(this, singleCourse, prefs.isSubscribed());
        adapter.navigator = this;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a new adapter from the already matched course, the ids of cached lessons and the
     * subscription state. It needs course to be non-null.
     */
    public void showCourseList() {
        PreferencesStore prefs = PreferencesStore.getInstance(this);
        CourseDetailAdapter adapter = new CourseDetailAdapter(this, course, repository.getCachedLessonIds(), prefs.isSubscribed());
        adapter.navigator = this;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Can run more than once, since onActivityResult calls it after switching courses. The divider
     * is added only when the view has no decoration yet, so repeated calls don't stack dividers.
     */
    public final void initCourseList() {
        recyclerView = findViewById(R.id.rvList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        Drawable drawable = getResources().getDrawable(R.drawable.divider_courses, null);
        // Fails at once with a NullPointerException if the divider drawable can't be loaded.
        Objects.requireNonNull(drawable);
        dividerItemDecoration.setDrawable(drawable);
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(dividerItemDecoration);

        if (!isSingle) {
            CourseDetails courseDetails = repository.getCourseDetails();
            // With no cached course list, the screen stays empty.
            if (courseDetails == null) return;
            // Reset first so an earlier course can't survive a failed lookup. The loop doesn't
            // break, so if several entries share the id, the last one wins.
            course = null;
            for (Course course : courseDetails.getCourses()) {
                if (course.getId() == course_id) {
                    this.course = course;
                }
            }
            if (course == null) return;
            showCourseList();
        } else {
            showSingleCourse();
        }

    }

    /**
     * Logs the payment-screen event with false, then opens PaymentScreen with a slide-up
     * transition.
     */
    public void openPaymentScreen() {
        Analytics.logPaymentScreenOpened(false);
        Intent in = new Intent(this, PaymentScreen.class);
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * The warning applies only to a list course that is neither basic nor a basic child, while the
     * basics are incomplete and its "course_showed_id"+id preference key is absent. For example,
     * the first tap in course 7 stores "course_showed_id7" and shows the warning, and a later tap
     * goes straight to playback.
     */
    public void startLesson(LessonDetails lesson, String courseLevel, boolean isPaid) {
        // Non-basic courses show a one-time warning until the basics are done
        if (!isSingle && !this.course.isBasicOrChild()) {
            PreferencesStore prefs = PreferencesStore.getInstance(CourseActivity.this);
            int id = this.course.getId();
            if (!prefs.prefs.contains("course_showed_id" + id) && !repository.isBasicCourseCompleted()) {
                String courseName = this.course.getName();
                String lessonName = lesson.getName();
                // The key is written before the warning opens, so the warning appears at most once
                // per course, whatever the user answers.
                prefs.prefs.edit().putBoolean("course_showed_id" + id, true).apply();
                startActivityForResult(new Intent(CourseActivity.this, WarningBasic.class), 100);
                Analytics.logLessonEvent(courseName, courseLevel, lessonName, "Basics Required");

                // Saved so onActivityResult can repeat this exact call if the user declines to
                // switch.
                pendingLesson = lesson;
                pendingCourseLevel = courseLevel;
                pendingPaid = isPaid;
                return;
            }
        }

        // The lesson travels as a Gson JSON string. For a list course, the name and image come
        // from that course. For a single course, the name is empty and the image comes from the
        // single-course details.
        Intent in = new Intent(CourseActivity.this, PlayScreen.class);

        Gson gson = new Gson();
        in.putExtra("lesson_data", gson.toJson(lesson));
        if (!isSingle) {
            in.putExtra("course_name", this.course.getName());
            in.putExtra("isSingle", false);
            in.putExtra("image_url", this.course.getSaved_image_url());
        } else {
            in.putExtra("course_name", "");
            in.putExtra("isSingle", true);
            in.putExtra("image_url", this.singleCourse.getSavedImage());
        }
        in.putExtra("course_level", courseLevel);
        in.putExtra("isPaid", isPaid);
        in.putExtra("fav_enabled", true);
        // Favourite state is read from the repository at the moment of launch.
        in.putExtra("is_favourite", repository.isFavourite(lesson.getId()));
        startActivity(in);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // OK switches the screen to the first course flagged basic and rebuilds the list, and
            // the parked lesson is not played. If no course is basic, course stays null and the
            // old adapter remains.
            if (resultCode == Activity.RESULT_OK) {
                // Switch to the basic course
                CourseDetails courseDetails = repository.getCourseDetails();
                if (courseDetails == null) return;
                course = null;
                for (Course course : courseDetails.getCourses()) {
                    if (course.isBasic()) {
                        this.course = course;
                        course_id = course.getId();
                        initCourseList();
                        break;
                    }
                }
            } else {
                // Any other result replays the parked lesson. Its preference key is already
                // stored, so this time startLesson skips the warning and opens PlayScreen.
                if (pendingLesson != null) {
                    startLesson(pendingLesson, pendingCourseLevel, pendingPaid);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        repository = PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(this));
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("course_id")) {
            course_id = intent.getExtras().getInt("course_id");
            isSingle = intent.getExtras().getBoolean("is_single");
            initCourseList();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (OnboardingState.refreshNeeded) {
            OnboardingState.refreshNeeded = false;
            if (!isSingle) {
                if (course != null) showCourseList();
            } else {
                showSingleCourse();
            }
        }
    }

}

/*
 * Robolectric tests of course browsing against a StubServer. Each test starts a fresh server and
 * user, launches the main screen through the splash, and drives the UI by clicking RecyclerView
 * rows. Robolectric does not run the activities a click starts, so started() takes the intent off
 * the shadow's list and the test builds the next screen from it when needed. fragment(), row() and
 * started() all wait through Backend.await, because server data arrives through the main looper.
 * receiveResult stands in for the user's answer on a child screen.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import api.CacheDatabase;
import app.adapters.CourseDetailAdapter;
import app.adapters.CoursesAdapter;
import app.onboard.CoursesFragment;
import app.onboard.MyLessonsFragment;
import app.onboard.ProfileFragment;
import app.onboard.SettingsFragment;
import ru.peldavel.data.models.Course;
import ru.peldavel.ui.CourseActivity;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PaymentScreen;
import ru.peldavel.ui.PlayScreen;
import ru.peldavel.ui.WarningBasic;
import server.StubServer;
import state.OnboardingState;

/** The courses tab, the course screen and My lessons, driven from the main screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private StubServer.User user;
    private MainActivity main;
    private Intent next;

    @Before
    public void setUp() {
        // Backend.start runs first so the app's singletons are reset before anything in the test
        // builds them.
        server = Backend.start();
        // Each test gets a new user, and launchMain is given its token and id to log in as it.
        user = server.state.createUser();
    }

    @After
    public void tearDown() {
        // Stops the server, and the next setUp starts a new one.
        server.stop();
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Waits for a fragment of the type to have a view, which it gets only after the main
        // looper has run.
        Backend.await(() -> find(main, type) != null);
        return find(main, type);
    }

    static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** The view with the id in the list row at the position (the row itself for 0), after scrolling it into sight. */
    static View row(RecyclerView list, int position, int id) {
        // A row that is off-screen has no view holder. Scrolling to it and then waiting for a
        // layout pass creates one.
        list.scrollToPosition(position);
        Backend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Resource ids are never 0, so 0 can safely mean "the row itself".
        return id == 0 ? item : item.findViewById(id);
    }

    static Intent started(Activity from, Class<?> expected) {
        // Takes exactly one started intent off the list, so successive calls check the starts in
        // order.
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Compares the component class name, so the test fails if the click started a different
        // screen.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private ActivityController<CourseActivity> openFromCoursesTab(int position) {
        // Checking the courses tab makes the main screen show CoursesFragment.
        main.binding.tabs.check(R.id.courses);
        RecyclerView courses = fragment(main, CoursesFragment.class).coursesList;
        // The server offers four courses. The tests use position 0 as course 1, position 1 as
        // course 2 and position 3 as the singles.
        assertEquals(4, courses.getAdapter().getItemCount());
        // The click goes to the row's background image.
        row(courses, position, R.id.imgBg).performClick();
        // setup runs create, start and resume on the course screen built from the intent the click
        // produced.
        return Robolectric.buildActivity(CourseActivity.class, started(main, CourseActivity.class)).setup();
    }

    private static RecyclerView list(CourseActivity course) {
        return course.recyclerView;
    }

    @Test
    public void courseLevelsLessonsLocksAndCompletion() {
        main = Backend.launchMain(user.token, user.id, false).get();
        ActivityController<CourseActivity> controller = openFromCoursesTab(0);
        CourseActivity course = controller.get();
        // Position 0 on the courses tab opens course 1.
        assertEquals(1, course.course_id);
        CourseDetailAdapter adapter = (CourseDetailAdapter) list(course).getAdapter();
        // header, level 1 title, level 1 grid, level 2 title, footer
        assertEquals(5, adapter.getItemCount());
        assertEquals("Основы", ((TextView) row(list(course), 0, R.id.tvName)).getText().toString());

        // Tapping the level 2 title opens its grid. The item at position 3 then has id 12 and type
        // 2, the grid type.
        row(list(course), 3, R.id.imgBg).performClick();
        assertEquals(12, adapter.items.get(3).id);
        assertEquals(2, adapter.items.get(3).type);
        // img1 is the grid's second cell. Without a subscription, tapping it leads to the paywall
        // and not to the player.
        row(list(course), 3, R.id.img1).performClick(); // paid lesson 105, no subscription
        started(course, PaymentScreen.class);

        // Tapping level 1's title opens its grid at position 2, whose first cell is lesson 101.
        row(list(course), 1, R.id.imgBg).performClick();
        row(list(course), 2, R.id.img0).performClick(); // free lesson 101, from the server
        Intent play = started(course, PlayScreen.class);
        // The lesson reaches the player as JSON in the lesson_data extra, with the level's name in
        // course_level.
        assertTrue(play.getStringExtra("lesson_data").contains("\"lesson_id\":101"));
        assertEquals("Уровень 1", play.getStringExtra("course_level"));
        // Loading the lesson stored exactly one cache row under the key HashKeys builds: "lesson"
        // followed by the id.
        assertTrue(DatabaseUtils.queryNumEntries(CacheDatabase.getInstance(app).database, "hashes", "hash = 'lesson101'") == 1);
        row(list(course), 2, R.id.img0).performClick(); // again: from the cache, at once
        // No await here: a cached lesson starts the player within the click itself, so the intent
        // must already be on the list.
        assertEquals(PlayScreen.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());

        // Pausing and resuming around onListenFinished mirror leaving for the player and coming
        // back. The test then expects the list to show the lesson as done.
        controller.pause();
        Robolectric.buildActivity(PlayScreen.class, play).setup().get().onListenFinished();
        controller.resume();
        // Waits until the server has recorded lesson 101 as completed before it reads the grid.
        Backend.await(() -> user.completed.containsKey(101));
        TextView first = (TextView) row(list(course), 2, R.id.txt0);
        assertEquals(View.VISIBLE, first.getVisibility());
        // The first cell now shows the lesson's number, 1, in a visible text view.
        assertEquals("1", first.getText().toString());
        // The tag must be an Integer equal to 1, because assertEquals(Object, Object) would fail
        // on a Long or a String.
        assertEquals(1, row(list(course), 2, R.id.img1).getTag()); // lesson 102 is next to play
    }

    private CourseActivity openNonBasicLesson() {
        main = Backend.launchMain(user.token, user.id, false).get();
        CourseActivity course = openFromCoursesTab(1).get();
        // Position 1 on the courses tab is course 2. Tapping its first lesson cell shows the
        // basics warning instead of the player.
        row(list(course), 1, R.id.img0).performClick(); // lesson 201 of the non-basic course 2
        // The warning's intent is kept in next so that the tests can answer it with receiveResult.
        next = started(course, WarningBasic.class);
        return course;
    }

    @Test
    public void basicsWarningAnswerContinueStartsTheLessonAndShowsOnce() {
        CourseActivity course = openNonBasicLesson();
        // RESULT_CANCELED is WarningBasic's "continue" answer. The course screen then starts the
        // lesson it was holding.
        shadowOf(course).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertTrue(started(course, PlayScreen.class).getStringExtra("lesson_data").contains("\"lesson_id\":201"));
        // A second tap goes straight to the player, because this course screen does not show the
        // warning again.
        row(list(course), 1, R.id.img0).performClick();
        started(course, PlayScreen.class);
    }

    @Test
    public void basicsWarningAnswerBasicsSwitchesToTheBasicCourse() {
        CourseActivity course = openNonBasicLesson();
        // RESULT_OK is the "to the basics" answer. The same course screen then switches to course
        // 1 in place.
        shadowOf(course).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(1, course.course.getId());
        assertEquals("Основы", ((TextView) row(list(course), 0, R.id.tvName)).getText().toString());
        // Nothing is started, neither the player nor another course screen.
        assertEquals(null, shadowOf(course).getNextStartedActivity());
    }

    @Test
    public void aLevelWithoutLessonsCountsAsReadAndTheNextLevelsGridOpens() {
        // Level 1 has no lessons and level 2 has two. The adapter is built directly, with no
        // server and no activity.
        Course course = new Gson().fromJson("{\"id\":9,\"name\":\"Сон\",\"color\":\"b7eda2\",\"levels\":[{\"id\":1,\"name\":\"Вступление\"},"
                + "{\"id\":2,\"name\":\"Уровень 1\",\"lessons\":[{\"id\":901,\"number\":1},{\"id\":902,\"number\":2}]}]}", Course.class);
        CourseDetailAdapter adapter = new CourseDetailAdapter(app, course, new ArrayList<>(), false);
        // header, level 1 title, level 2 title, level 2 grid
        assertEquals(2, adapter.items.get(3).type);
        // The grid at position 3 exists without any tap: the empty level 1 counts as read, so
        // level 2's grid is open.
        assertEquals(901, adapter.items.get(3).lessons.get(0).getId());
        // Its first lesson, 901, carries the play mark as the next one to listen to.
        assertTrue(adapter.items.get(3).lessons.get(0).isShowPlay());
    }

    @Test
    public void aRefreshOnAnUnknownCourseLeavesItsListEmpty() {
        main = Backend.launchMain(user.token, user.id, false).get();
        OnboardingState.refreshNeeded = true; // as a finished lesson leaves it
        // The server has no course 99, so the screen has nothing to show.
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, new Intent(app, CourseActivity.class).putExtra("course_id", 99)).setup().get();
        // No adapter is set at all, rather than an empty one.
        assertEquals(null, list(course).getAdapter());
        // The refresh clears the flag even for an unknown course, so it does not run again.
        assertFalse(OnboardingState.refreshNeeded);
    }

    @Test
    public void aRecycledCourseRowShowsTheSingleEntrysPictureNotTheLoadStillPendingForTheCourseBefore() {
        main = Backend.launchMain(user.token, user.id, false).get();
        main.binding.tabs.check(R.id.courses);
        RecyclerView courses = fragment(main, CoursesFragment.class).coursesList;
        CoursesAdapter adapter = (CoursesAdapter) courses.getAdapter();
        // The first course's picture is fetched again, as when memory ran short.
        Picasso.get().invalidate(adapter.courses.get(0).getBackground_image_url());
        // Both holders are made by hand, so the order of their bindings can be set exactly,
        // without the list's own layout.
        CoursesAdapter.CourseHolder recycled = (CoursesAdapter.CourseHolder) adapter.onCreateViewHolder(courses, 0);
        CoursesAdapter.CourseHolder other = (CoursesAdapter.CourseHolder) adapter.onCreateViewHolder(courses, 0);
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(other, 0);
        // This holder is rebound to position 3, the singles row, while its load for course 0 is
        // still pending.
        adapter.onBindViewHolder(recycled, 3);
        // Once other's picture arrives, the course 0 load has finished, so any late delivery into
        // recycled would already have happened.
        Backend.await(() -> other.backgroundImage.getDrawable() != null);
        // recycled must keep the local drawable for position 3, not the picture loaded for
        // position 0.
        assertEquals(R.drawable.group_1955, shadowOf(recycled.backgroundImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void singlesOpenFreeMeditationsAndLockPaidOnes() {
        main = Backend.launchMain(user.token, user.id, false).get();
        CourseActivity singles = openFromCoursesTab(3).get();
        assertTrue(singles.isSingle);
        assertEquals(5, list(singles).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list(singles), 3, R.id.icLock).getVisibility());
        row(list(singles), 1, R.id.imgBg).performClick(); // 401, free
        Intent play = started(singles, PlayScreen.class);
        assertTrue(play.getStringExtra("lesson_data").contains("\"lesson_id\":401"));
        assertTrue(play.getBooleanExtra("isSingle", false));
        row(list(singles), 3, R.id.imgBg).performClick(); // 403, paid
        started(singles, PaymentScreen.class);
    }

    @Test
    public void myLessonsShowsCompletedCountsPerLevel() {
        // The server marks the user as subscribed, and launchMain stores them as a subscriber too.
        server.state.grantSubscription(user.token);
        // Lessons 101 and 102 of course 1's level 1 are recorded as completed today.
        user.completed.put(101, LocalDate.now());
        user.completed.put(102, LocalDate.now());
        main = Backend.launchMain(user.token, user.id, true).get();
        // The path to My lessons goes through the settings tab, then layout11 to the profile, then
        // btnCompleted.
        main.binding.tabs.check(R.id.settings);
        fragment(main, SettingsFragment.class).getView().findViewById(R.id.layout11).performClick();
        fragment(main, ProfileFragment.class).getView().findViewById(R.id.btnCompleted).performClick();
        RecyclerView lessons = fragment(main, MyLessonsFragment.class).getView().findViewById(R.id.rvList);
        // Waits for the list to get its adapter before the rows are read.
        Backend.await(() -> lessons.getAdapter() != null);
        assertEquals(2, lessons.getAdapter().getItemCount()); // course "Основы", "Уровень 1" with 2
        assertEquals("Основы", ((TextView) row(lessons, 0, R.id.tv1)).getText().toString());
        // Row 1 is the level row, and its tv3 shows the two completed lessons.
        assertEquals("2", ((TextView) row(lessons, 1, R.id.tv3)).getText().toString());
        // Closing My lessons removes its fragment, and the main activity must stay open.
        fragment(main, MyLessonsFragment.class).getView().findViewById(R.id.ivClose).performClick();
        Backend.await(() -> find(main, MyLessonsFragment.class) == null);
        assertFalse(main.isFinishing());
    }
}

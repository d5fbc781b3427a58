/*
 * Tests the sleep tab, reusing CoursesTest's static helpers to find fragments, rows and started
 * activities. As a non-subscriber the test picks a category, then checks in its grid that a locked
 * item opens PaymentScreen, a free one opens PlayScreen with sleep extras, and a finished listen
 * marks the item. The controller is kept so MainActivity can be paused and resumed around the
 * player, as when the player screen comes to the front and then closes.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.peldavel.CoursesTest.find;
import static ru.peldavel.CoursesTest.fragment;
import static ru.peldavel.CoursesTest.row;
import static ru.peldavel.CoursesTest.started;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.onboard.SleepCoursesFragment;
import app.onboard.SleepFragment;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PaymentScreen;
import ru.peldavel.ui.PlayScreen;
import server.StubServer;

/** The sleep tab: categories, a category's grid, opening its meditations, listened marks. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryGridOpensFreeMeditationsLocksPaidOnesAndMarksListened() {
        StubServer.User user = server.state.createUser();
        ActivityController<MainActivity> controller = Backend.launchMain(user.token, user.id, false);
        MainActivity main = controller.get();
        main.binding.tabs.check(R.id.sleep);
        RecyclerView categories = fragment(main, SleepFragment.class).getView().findViewById(R.id.rvList);
        assertEquals(3, categories.getAdapter().getItemCount()); // header and two categories
        assertEquals("Истории", ((TextView) row(categories, 1, R.id.tvName)).getText().toString());
        // Row 1 is the first category after the header; tapping its image opens that category's
        // grid.
        row(categories, 1, R.id.imgBg).performClick();

        RecyclerView grid = fragment(main, SleepCoursesFragment.class).list;
        // Grid row 0 is a header with the category name and a back button, so the meditations
        // start at row 1.
        assertEquals("Истории", ((TextView) row(grid, 0, R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, row(grid, 2, R.id.icLock).getVisibility());
        row(grid, 2, R.id.imgBg).performClick(); // 502, paid
        started(main, PaymentScreen.class);
        row(grid, 1, R.id.imgBg).performClick(); // 501, free
        Intent play = started(main, PlayScreen.class);
        assertTrue(play.getBooleanExtra("isSleep", false));
        assertTrue(play.getStringExtra("sleep_lesson_data").contains("\"lesson_id\":501"));
        // The listened mark is hidden before any listen.
        assertEquals(View.GONE, row(grid, 1, R.id.icReaded).getVisibility());

        // The listen is finished while MainActivity is paused and the mark is checked after
        // resume, as when the user comes back from the player.
        controller.pause();
        Robolectric.buildActivity(PlayScreen.class, play).setup().get().onListenFinished();
        controller.resume();
        assertEquals(View.VISIBLE, row(grid, 1, R.id.icReaded).getVisibility());

        row(grid, 0, R.id.ivBack).performClick();
        // The back button removes the grid fragment, which may not happen at once, so the test
        // waits until it can no longer be found.
        Backend.await(() -> find(main, SleepCoursesFragment.class) == null);
    }
}

/*
 * Exercises the theory screens (categories, posts and the article) and the favourites screen of
 * MainActivity, against a fresh StubServer for each test. Backend.launchMain opens the main screen
 * for a given token, user id and flag. The tests then click views, run the main looper with idle
 * and wait with Backend.await until the expected fragment is in a container. The helpers shared
 * with CoursesTest and MainScreenTest give a row's child view (row), the fragment in a container
 * (shownIn) and the next started activity (nextStarted). Expected counts and text depend on the
 * content the stub server serves.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.peldavel.CoursesTest.row;
import static ru.peldavel.MainScreenTest.idle;
import static ru.peldavel.MainScreenTest.nextStarted;
import static ru.peldavel.MainScreenTest.shownIn;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.onboard.TheoryDetailsFragment;
import app.onboard.FavouritesFragment;
import app.onboard.TheoryIndexFragment;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PlayScreen;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TheoryTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every list checked here is under R.id.rvList, so one helper serves the tab, a category and
     * favourites.
     */
    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rvList);
    }

    private static String article(Fragment fragment) {
        // The tests check the article text in the details fragment's data argument, not in the
        // rendered views.
        return fragment.getArguments().getString("data");
    }

    @Test
    public void theoryTabShowsCategoriesThenPostsThenTheArticle() {
        MainActivity main = Backend.launchMain(null, 0, false).get();
        main.findViewById(R.id.theory).performClick();
        idle();
        // Keeps the last TheoryIndexFragment in the manager's list. If none is there, tab stays
        // null and list(tab) throws NullPointerException.
        TheoryIndexFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TheoryIndexFragment) tab = (TheoryIndexFragment) f;
        }
        assertEquals(2, list(tab).getAdapter().getItemCount());

        row(list(tab), 0, 0).performClick();
        // The category also opens as a TheoryIndexFragment in R.id.layout. It is kept so that the
        // test can check later that closing the article returns to this same instance.
        Backend.await(() -> shownIn(main, R.id.layout) instanceof TheoryIndexFragment);
        Fragment category = shownIn(main, R.id.layout);
        idle();
        assertEquals(2, list(category).getAdapter().getItemCount());

        row(list(category), 0, 0).performClick();
        Backend.await(() -> shownIn(main, R.id.layout) instanceof TheoryDetailsFragment);
        assertTrue(article(shownIn(main, R.id.layout)).contains("Что такое медитация"));
        // The identity check (==) after ivClose shows that the earlier category fragment is back,
        // not a new copy of it.
        shownIn(main, R.id.layout).getView().findViewById(R.id.ivClose).performClick();
        idle();
        assertTrue(shownIn(main, R.id.layout) == category);
    }

    @Test
    public void homeCarouselPostOpensItsArticle() {
        MainActivity main = Backend.launchMain(null, 0, false).get();
        RecyclerView carousel = main.findViewById(R.id.rvTheory);
        // The carousel is expected to hold four items, and row 3 is the post whose article the
        // test then checks.
        assertEquals(4, carousel.getAdapter().getItemCount());
        row(carousel, 3, 0).performClick();
        // Opened from the home carousel, the article goes into R.id.layout_mm, not into
        // R.id.layout as it does from the tab.
        Backend.await(() -> shownIn(main, R.id.layout_mm) instanceof TheoryDetailsFragment);
        assertTrue(article(shownIn(main, R.id.layout_mm)).contains("Вечер без экрана"));
    }

    @Test
    public void postWithoutConnectionSaysThereIsNone() {
        MainActivity main = Backend.launchMain(null, 0, false).get();
        // Stopping the server after launch keeps the loaded home screen but makes the article
        // request fail, and that failure must show the no_connection message in an alert dialog.
        server.stop();
        row(main.findViewById(R.id.rvTheory), 3, 0).performClick();
        String none = main.getString(R.string.no_connection);
        // An earlier dialog with another message keeps the wait going until the latest dialog
        // carries this message.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && none.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void favouritesScreenListsAndPlaysFavourites() {
        StubServer.User user = server.state.createUser();
        // The assertions below fix the grid order: row 0 opens lesson 101, row 1 opens PlayScreen
        // with isSleep set, and row 2 opens lesson 401.
        user.likes.add(101);
        user.likes.add(501);
        user.likes.add(401);
        MainActivity main = Backend.launchMain(user.token, user.id, false).get();
        View favourites = main.findViewById(R.id.favLayout);
        // Waits for the home favourites block; the empty-favourites test shows that this block
        // stays GONE when there are no likes.
        Backend.await(() -> favourites.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tvShowAll3).performClick();
        idle();
        RecyclerView grid = list(shownIn(main, R.id.layout_mm));
        assertEquals(3, grid.getAdapter().getItemCount());

        // Clicks the card image (R.id.ivCard) in the row, not the row itself.
        row(grid, 1, R.id.ivCard).performClick();
        // peek only looks at the intent and does not remove it; nextStarted then reads it.
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sleep = nextStarted(main);
        assertEquals(PlayScreen.class.getName(), sleep.getComponent().getClassName());
        assertTrue(sleep.getBooleanExtra("isSleep", false));

        row(grid, 0, R.id.ivCard).performClick();
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(nextStarted(main).getStringExtra("lesson_data").contains("\"lesson_id\":101"));

        row(grid, 2, R.id.ivCard).performClick(); // a single meditation
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(nextStarted(main).getStringExtra("lesson_data").contains("\"lesson_id\":401"));
    }

    @Test
    public void favouritesScreenIsEmptyWithoutFavourites() {
        StubServer.User user = server.state.createUser();
        MainActivity main = Backend.launchMain(user.token, user.id, false).get();
        main.findViewById(R.id.tvShowAll3).performClick();
        idle();
        assertTrue(shownIn(main, R.id.layout_mm) instanceof FavouritesFragment);
        RecyclerView grid = list(shownIn(main, R.id.layout_mm));
        // The adapter is awaited before counting, because it may be set only after the empty
        // favourites load.
        Backend.await(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getItemCount());
        // With no likes, the favourites block on the home screen stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.favLayout).getVisibility());
    }
}

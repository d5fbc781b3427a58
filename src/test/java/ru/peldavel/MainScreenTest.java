/*
 * Drives MainActivity under Robolectric against the stub backend and checks where taps lead: pager
 * pages and background colour for each tab, the last-course card, the daily lesson with its
 * one-time basics warning, and the favourites row with its links and overlays. The helpers advance
 * the main looper so posted work and page changes settle, take the next started intent from the
 * activity's shadow, and look up the fragment shown in a container. Backend.launchMain creates the
 * activity, and Backend.await polls for results that come from the network.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import api.PreferencesStore;
import app.onboard.GiftFriendFragment;
import app.onboard.FavouritesFragment;
import ru.peldavel.ui.CourseActivity;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PaymentScreen;
import ru.peldavel.ui.PlayScreen;
import ru.peldavel.ui.WarningBasic;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
        // Runs main-looper tasks due within the next 200 ms, enough for pager and fragment
        // transactions posted by a click to take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    static Fragment shownIn(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void tabsShowTheirPagesAndSwipesCheckTheTab() {
        MainActivity main = Backend.launchMain(null, 0, false).get();
        int[] tabs = {R.id.home, R.id.sleep, R.id.courses, R.id.theory, R.id.settings};
        // Each tab is clicked in turn and must move the pager to its own index; only page 1, the
        // sleep page, uses the sleep background.
        for (int page = tabs.length - 1; page >= 0; page--) {
            main.findViewById(tabs[page]).performClick();
            idle();
            assertEquals(page, main.binding.pager.getCurrentItem());
            int look = page == 1 ? R.color.sleep_background : R.color.peldavel_bg;
            assertEquals(main.getColor(look), ((ColorDrawable) main.binding.content.getBackground()).getColor());
        }
        // Going the other way, setting the pager page must check the matching tab button.
        main.binding.pager.setCurrentItem(3);
        idle();
        assertEquals(R.id.theory, main.binding.tabs.getCheckedRadioButtonId());
        main.binding.pager.setCurrentItem(1);
        idle();
        assertEquals(R.id.sleep, main.binding.tabs.getCheckedRadioButtonId());
    }

    @Test
    public void lastCourseCardOpensThatCourse() {
        // The stored last-played course decides which course the home card opens.
        PreferencesStore.getInstance(RuntimeEnvironment.getApplication()).prefs.edit().putInt("last_course_played", 2).apply();
        MainActivity main = Backend.launchMain(null, 0, false).get();
        main.findViewById(R.id.imgBg).performClick();
        Intent course = nextStarted(main);
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(2, course.getIntExtra("course_id", 0));
        // Tapping the card also records the course as last hit in the post manager's session
        // preferences.
        assertEquals(2, main.postManager.session.prefs.getInt("last_course_hit", 0));
    }

    @Test
    public void dailyLessonWarnsAboutTheBasicsOnceThenPlays() {
        MainActivity main = Backend.launchMain(null, 0, false).get();
        View daily = main.findViewById(R.id.imgEveryDay);
        // The daily card's tag is set only once the day's lesson has loaded, and it holds that
        // lesson's id.
        Backend.await(() -> daily.getTag() != null);
        daily.performClick();
        // The warning is started for a result, and the request code 100 routes its answer back to
        // this card.
        ShadowActivity.IntentForResult warning = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, warning.requestCode);
        assertEquals(WarningBasic.class.getName(), nextStarted(main).getComponent().getClassName());

        // "To the basics" opens the basic course.
        shadowOf(main).receiveResult(warning.intent, Activity.RESULT_OK, null);
        Intent basics = nextStarted(main);
        assertEquals(CourseActivity.class.getName(), basics.getComponent().getClassName());
        assertEquals(1, basics.getIntExtra("course_id", 0));

        // "Continue" plays the day's lesson; later taps play it without the warning.
        shadowOf(main).receiveResult(warning.intent, Activity.RESULT_CANCELED, null);
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent lesson = nextStarted(main);
        assertEquals(PlayScreen.class.getName(), lesson.getComponent().getClassName());
        // The lesson data is a JSON string, and its lesson_id must equal the id stored in the
        // card's tag.
        assertTrue(lesson.getStringExtra("lesson_data").contains("\"lesson_id\":" + daily.getTag()));
        // After the warning has been answered once, a second tap plays the lesson with no warning
        // screen in between.
        daily.performClick();
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PlayScreen.class.getName(), nextStarted(main).getComponent().getClassName());

        // The warning's two answers.
        WarningBasic screen = Robolectric.buildActivity(WarningBasic.class).setup().get();
        screen.findViewById(R.id.btnBasics).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(WarningBasic.class).setup().get();
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void favouritesRowShowAllLinksAndGift() {
        StubServer.User user = server.state.createUser();
        // Liking lesson 101 on the stub before launch gives the favourites row exactly one item.
        user.likes.add(101);
        MainActivity main = Backend.launchMain(user.token, user.id, false).get();
        View favourites = main.findViewById(R.id.favLayout);
        // The row stays hidden until the user's data has loaded, so visibility is the signal to
        // wait for.
        Backend.await(() -> favourites.getVisibility() == View.VISIBLE);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rvFavourites)).getAdapter().getItemCount());

        main.findViewById(R.id.tvShowAll).performClick();
        idle();
        assertEquals(2, main.binding.pager.getCurrentItem());
        // The pager is put back on home between links, because each "show all" link lives on the
        // home page.
        main.binding.pager.setCurrentItem(0);
        main.findViewById(R.id.tvShowAll2).performClick();
        idle();
        assertEquals(3, main.binding.pager.getCurrentItem());
        main.binding.pager.setCurrentItem(0);

        main.findViewById(R.id.tvShowAll3).performClick();
        idle();
        // The third link opens favourites over the home page in the layout_mm container instead of
        // switching pages.
        assertTrue(shownIn(main, R.id.layout_mm) instanceof FavouritesFragment);
        main.onBackPressed();
        idle();
        main.findViewById(R.id.imgGift).performClick();
        idle();
        assertTrue(shownIn(main, R.id.layout_mm) instanceof GiftFriendFragment);

        // Another tab closes the screen opened over the home page.
        main.findViewById(R.id.courses).performClick();
        idle();
        // The overlay is removed along with the page switch, which leaves the container empty.
        assertEquals(null, shownIn(main, R.id.layout_mm));
        assertEquals(2, main.binding.pager.getCurrentItem());
    }
}

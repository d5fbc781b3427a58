/*
 * Runs the first-launch flow from SplashScreen through OnboardScreen against the stub backend. The
 * tests check that skip and continue swap as choices are made, that chosen aims reach the server
 * and come back through the repository, and that a chosen reminder time is scheduled as a daily
 * alarm and saved to preferences. The reminder tests arm the alarm through AppUtils, fire its
 * PendingIntent directly and count the notifications posted, checking that the stored period
 * setting filters by weekday. State is shared through the app's preferences, the alarm manager and
 * the notification manager, so each check clears or rewrites what it reads.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.CacheDatabase;
import api.PeldavelApi;
import api.PeldavelRepository;
import api.PreferencesStore;
import app.presenters.ShowPresenter;
import app.onboard.MeditationTimeFragment;
import app.onboard.OnboardIssuesFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ru.peldavel.data.models.UserShow;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.OnboardScreen;
import ru.peldavel.ui.SplashScreen;
import server.StubServer;
import state.OnboardingState;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = Backend.start();
        // The same SharedPreferences the app reads, so values written here are seen by the
        // reminder code.
        prefs = PreferencesStore.getInstance(app).prefs;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A first launch: the splash opens onboarding, which is started as it asks. */
    private OnboardScreen start() {
        // Only the splash is built; it starts onboarding asynchronously, and the started intent is
        // then polled from the application's shadow.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait, because
        // getNextStartedActivity consumes it.
        Backend.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(OnboardScreen.class.getName(), next[0].getComponent().getClassName());
        // Building onboarding with the splash's own intent keeps whatever extras the splash put on
        // it.
        return Robolectric.buildActivity(OnboardScreen.class, next[0]).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void page(OnboardScreen screen, int page) {
        // Passing false skips the smooth scroll, so the page is current at once and only posted
        // work needs idling.
        screen.pager.setCurrentItem(page, false);
        idle();
    }

    private static View pageView(OnboardScreen screen, Class<?> type) {
        // Fragments are searched by type because the pager's fragment tags are not fixed; none of
        // that type fails the test with the type's name.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.requireView();
        throw new AssertionError(type.getName());
    }

    private static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static void assertStarted(OnboardScreen screen, Class<?> next) {
        assertEquals(next.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // peekNextScheduledAlarm leaves the alarm in place, so it can be read several times.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void pagesShowSkipUntilSomethingIsChosenAndSkipOpensMain() {
        OnboardScreen screen = start();
        int[] lines = {R.drawable.swap_lines_first, R.drawable.swap_lines_second, R.drawable.swap_lines_third,
                R.drawable.swap_lines_fourth};
        // On each of the four pages the swap indicator shows that page's drawable, and only skip
        // is visible while nothing is chosen.
        for (int p = 0; p < 4; p++) {
            page(screen, p);
            assertEquals(lines[p], shadowOf(screen.swapButton.getDrawable()).getCreatedFromResId());
            assertTrue(shows(screen.skipButton) && !shows(screen.continueButton));
        }
        screen.skipButton.performClick();
        assertStarted(screen, MainActivity.class);
        // Skipping still marks onboarding complete in the static state.
        assertTrue(OnboardingState.onboardingCompleted);
    }

    @Test
    public void chosenAimsReachTheServer() {
        OnboardScreen screen = start();
        page(screen, 2);
        View root = pageView(screen, OnboardIssuesFragment.class);
        root.findViewById(R.id.img1).performClick();
        // The first choice hides skip and shows continue.
        assertTrue(shows(screen.continueButton) && !shows(screen.skipButton));
        root.findViewById(R.id.img4).performClick();
        root.findViewById(R.id.img42).performClick();
        root.findViewById(R.id.img8).performClick();
        // After these taps img12 is visible and img1 hidden, so the choices change which images
        // show.
        assertTrue(shows(root.findViewById(R.id.img12)) && !shows(root.findViewById(R.id.img1)));

        screen.continueButton.performClick();
        assertEquals(3, screen.pager.getCurrentItem());
        // Onboarding has already stored a user token, and the stub keeps users by token, so this
        // is the same user.
        StubServer.User user = server.state.users.get(PreferencesStore.getInstance(app).getUserToken());
        Backend.await(() -> user.settings.containsKey("aims[]"));
        // The four taps end with aims 2 and 9 sent as a comma-joined "aims[]" value.
        assertEquals("2,9", user.settings.get("aims[]"));

        UserShow[] shown = new UserShow[1];
        // Loading the user back through the repository checks that the saved aims are returned as
        // a list too.
        PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(app)).loadUser(user.token, new ShowPresenter() {
            @Override public void onUserLoaded(UserShow loaded) { shown[0] = loaded; }
            @Override public void onError(int code, String message, boolean needPayment) { }
        });
        Backend.await(() -> shown[0] != null);
        assertEquals(Arrays.asList(2, 9), shown[0].getAims());
    }

    @Test
    public void chosenTimeAdjustedByButtonsAndPickerIsScheduled() {
        OnboardScreen screen = start();
        page(screen, 3);
        View root = pageView(screen, MeditationTimeFragment.class);
        TextView time = root.findViewById(R.id.tvTime);

        root.findViewById(R.id.img2).performClick();
        // The second preset sets 20:00 and counts as a choice, which swaps skip for continue.
        assertEquals("20:00", time.getText().toString());
        assertTrue(shows(screen.continueButton) && !shows(screen.skipButton));
        root.findViewById(R.id.ivup).performClick();
        // The up arrow adds 30 minutes.
        assertEquals("20:30", time.getText().toString());
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker sets 06:15, and the down arrow then takes 30 minutes off, giving 05:45.
        picker.updateTime(6, 15);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        root.findViewById(R.id.ivdown).performClick();
        assertEquals("05:45", time.getText().toString());

        screen.continueButton.performClick();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm().getTriggerAtMs());
        assertEquals(5, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The alarm fires at 05:45 and repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm().getIntervalMs());
        assertTrue(prefs.getBoolean("meditation_enabled1", false));
        assertEquals("05:45", prefs.getString("meditation_str1", null));
        assertStarted(screen, MainActivity.class);
    }

    /** Fires the armed alarm with reminders on and the given period; returns the notifications posted. */
    private int fire(boolean enabled, int selector) {
        // commit rather than apply, so the values are written before the alarm is armed and fired.
        prefs.edit().putBoolean("meditation_enabled1", enabled).putInt("meditation_selector1", selector).commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the count returned covers only this firing.
        manager.cancelAll();
        AppUtils.scheduleReminder(app, 9, 0);
        try {
            // The alarm's PendingIntent is sent by hand instead of waiting for the trigger time;
            // send throws a checked exception, which is rethrown so the test fails.
            alarm().operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        return shadowOf(manager).size();
    }

    @Test
    public void reminderNotifiesOnlyOnDaysItsPeriodAllows() {
        // The expected result depends on the day the test runs, so the selectors that fit and
        // exclude today are chosen from the current weekday.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean holiday = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        // Per these assertions, selector 1 lets reminders through on weekdays and 2 on Saturday
        // and Sunday.
        int fits = holiday ? 2 : 1, excludes = holiday ? 1 : 2;

        // Selector 0 posts on any day.
        assertEquals(1, fire(true, 0));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(SplashScreen.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, fire(true, fits));
        assertEquals(0, fire(true, excludes));
        // With reminders switched off nothing is posted, even with selector 0.
        assertEquals(0, fire(false, 0));
    }
}

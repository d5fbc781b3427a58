/*
 * Test support for Robolectric tests. start resets the app's shared singletons and flags and
 * points the app at a new StubServer. await runs the main looper until a condition holds.
 * launchMain runs the splash through to the main screen as a real launch would. Each test calls
 * start before anything else, so the test works against its own server with no objects left from
 * earlier tests.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import api.CacheDatabase;
import api.PeldavelRepository;
import api.PreferencesStore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.SplashScreen;
import server.StubServer;
import state.OnboardingState;

/** Test helper: the stub backend in-process, the app pointed at it, and waiting for replies. */
public final class Backend {
    private Backend() {
    }

    /** Starts a fresh server, points the app at it and forgets the app's singletons of earlier tests. */
    public static StubServer start() {
        StubServer server = new StubServer();
        // The address the new server returns is stored under App.BASE_URL_SETTING, where the app
        // reads its backend URL.
        System.setProperty(App.BASE_URL_SETTING, server.start());
        // The static instances left by earlier tests are dropped here, so they do not carry over
        // into this test.
        CacheDatabase.instance = null;
        PreferencesStore.instance = null;
        PeldavelRepository.instance = null;
        // These flags are static too, and they would otherwise keep their values from one test to
        // the next in the same process.
        OnboardingState.noActiveSubscription = false;
        OnboardingState.onboardingCompleted = false;
        OnboardingState.refreshNeeded = false;
        OnboardingState.shouldShow = false;
        return server;
    }

    /**
     * Runs the main looper until done holds (Volley delivers there), failing after about 20 s of real
     * time (Robolectric's clock, which System.currentTimeMillis and Thread.sleep follow here, moves only
     * with the looper).
     */
    public static void await(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();
        // Runs at most 2000 rounds, each with 50 ms of looper time and a 10 ms real pause. The
        // pauses give the roughly 20 s real budget, while looper time can advance up to 100 s.
        for (int i = 0; i < 2000 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real pause gives background threads, such as network replies, time to progress
            // between turns of the looper.
            LockSupport.parkNanos(10_000_000L);
            ok = done.getAsBoolean();
        }
        assertTrue("no reply in time", ok);
    }

    /**
     * A later launch, as the launcher starts the app: the splash resolves the stored user (if any) and
     * loads the content; the main screen is started from its intent as soon as the splash asks. The
     * payment screen a non-subscriber is offered on entry is taken off the started list.
     */
    public static ActivityController<MainActivity> launchMain(String token, int userId, boolean subscriber) {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesStore prefs = PreferencesStore.getInstance(app);
        if (token != null) {
            // With a null token no user is stored, so the launch runs without a logged-in user.
            prefs.saveUser(token, userId, subscriber);
        }
        // Marks the intro as already seen, so the splash goes on to the main screen and not to the
        // intro.
        prefs.prefs.edit().putBoolean("intro_showed", true).apply();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Waits until the splash has started any activity; the assertion below then requires it to
        // be MainActivity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not start activities by itself, so the main screen is built here from
        // the intent the splash sent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The list is cleared so that the first started() check in a test sees only what the test
        // itself triggered.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }
}

/*
 * Checks what the splash screen decides at startup, against a fresh StubServer for each test:
 * which screen it opens, what it stores in PreferencesStore and which user id it reports to
 * analytics. Each test first presets stored state. launch() then builds the splash and waits
 * through Backend.await until the application records the next started activity, and returns that
 * activity's class name. lastResolvedUser reads the user id from the newest $identify event that
 * AnalyticsService holds. The last test points the app at a loopback port with nothing listening
 * on it, through App.BASE_URL_SETTING.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.AnalyticsService;
import api.PreferencesStore;
import app.onboard.CoursesFragment;
import app.onboard.SleepFragment;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.OnboardScreen;
import ru.peldavel.ui.PaymentScreen;
import ru.peldavel.ui.SplashScreen;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private StubServer server;
    /**
     * Set inside the await lambda, which cannot assign a local. launch() reads it, and the
     * MainActivity test reuses the captured intent.
     */
    private Intent next;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PreferencesStore prefs() {
        return PreferencesStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Launches the splash as the launcher does and waits until it opens its next screen. */
    private String launch() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Backend.await(() -> (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next.getComponent().getClassName();
    }

    private int lastResolvedUser() {
        List<JSONObject> events = AnalyticsService.events();
        // Walks back from the newest event, so the most recent identify wins when there are
        // several.
        for (int i = events.size() - 1; i >= 0; i--) {
            JSONObject event = events.get(i);
            if ("$identify".equals(event.optString("event_type"))) {
                // A missing user_properties or $set object makes the chained call throw
                // NullPointerException; a missing user_id gives 0.
                return event.optJSONObject("user_properties").optJSONObject("$set").optInt("user_id");
            }
        }
        throw new AssertionError("no user resolved");
    }

    @Test
    public void firstLaunchIsGivenAUserAndOpensOnboarding() {
        assertEquals(OnboardScreen.class.getName(), launch());
        // The splash sets this flag on a first launch. The other tests preset it to take the
        // MainActivity branch.
        assertTrue(prefs().prefs.getBoolean("intro_showed", false));
        // The stored token is the key under which the stub server registered the user it created.
        StubServer.User user = server.state.users.get(prefs().getUserToken());
        assertFalse(user.subscribed());
        assertEquals(user.id, prefs().getUserId());
        assertEquals(user.id, lastResolvedUser());
    }

    @Test
    public void laterLaunchShowsTheLoadedContentAndOffersPaymentToNonSubscriber() {
        // With intro_showed preset, the splash opens MainActivity instead of onboarding.
        prefs().prefs.edit().putBoolean("intro_showed", true).apply();
        assertEquals(MainActivity.class.getName(), launch());
        // Built with the intent the splash started it with, not a bare one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The payment screen is expected to be started as soon as MainActivity is set up, for a
        // user who is not subscribed.
        assertEquals(PaymentScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RecyclerView sleep = CoursesTest.fragment(main, SleepFragment.class).getView().findViewById(R.id.rvList);
        assertEquals(3, sleep.getAdapter().getItemCount()); // header and two categories
        assertEquals(4, CoursesTest.fragment(main, CoursesFragment.class).coursesList.getAdapter().getItemCount()); // and singles
    }

    @Test
    public void knownStoredTokenIsCheckedAndTheUserSaved() {
        StubServer.User user = server.state.createUser();
        // Saved with id 0, so the following assertion shows that the app replaced it with the
        // server's id after checking the token.
        prefs().saveUser(user.token, 0, false);
        prefs().prefs.edit().putBoolean("intro_showed", true).apply();
        assertEquals(MainActivity.class.getName(), launch());
        assertEquals(user.id, prefs().getUserId());
        assertEquals(user.token, prefs().getUserToken());
        assertEquals(user.id, lastResolvedUser());
    }

    @Test
    public void rejectedStoredTokenFallsBackToTheStoreWhichGivesANewUser() {
        // A token the server never issued, with a made-up id of 7. users.get must find the token
        // stored afterwards, so the app must have saved a new token issued by the server.
        prefs().saveUser("unknown-token", 7, false);
        assertEquals(OnboardScreen.class.getName(), launch());
        assertEquals(server.state.users.get(prefs().getUserToken()).id, lastResolvedUser());
    }

    @Test
    public void noServerStillLeavesTheSplash() throws Exception {
        // Port 0 picks a free loopback port. Closing the socket when the try block ends leaves
        // nothing listening there.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(App.BASE_URL_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Requires only that the splash moves on, to any screen, when no server answers.
        assertFalse(launch().equals(SplashScreen.class.getName()));
    }
}

package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import api.CacheDatabase;
import api.PeldavelRepository;
import api.PreferencesStore;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.OnboardScreen;
import ru.peldavel.ui.SplashScreen;
import server.StubServer;
import state.OnboardingState;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private StubServer server;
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
        for (int i = events.size() - 1; i >= 0; i--) {
            JSONObject event = events.get(i);
            if ("$identify".equals(event.optString("event_type"))) {
                return event.optJSONObject("user_properties").optJSONObject("$set").optInt("user_id");
            }
        }
        throw new AssertionError("no user resolved");
    }

    @Test
    public void firstLaunchLoadsContentAnonymouslyAndOpensOnboarding() {
        assertEquals(OnboardScreen.class.getName(), launch());
        assertTrue(prefs().prefs.getBoolean("intro_showed", false));
        assertEquals(-1, lastResolvedUser());
        // The splash may leave when its animation ends; the course, singles and sleep chain still ends in the cache.
        CacheDatabase cache = CacheDatabase.getInstance(RuntimeEnvironment.getApplication());
        Backend.await(() -> cache.getPaymentData() != null && cache.getCourseData() != null
                && PeldavelRepository.instance.sleepCoursesJson != null);
    }

    @Test
    public void laterLaunchOpensMainScreenForNonSubscriber() {
        prefs().prefs.edit().putBoolean("intro_showed", true).apply();
        assertEquals(MainActivity.class.getName(), launch());
        assertTrue(OnboardingState.noActiveSubscription);
    }

    @Test
    public void knownStoredTokenIsCheckedAndTheUserSaved() {
        StubServer.User user = server.state.createUser();
        prefs().saveUser(user.token, 0, false);
        prefs().prefs.edit().putBoolean("intro_showed", true).apply();
        assertEquals(MainActivity.class.getName(), launch());
        assertEquals(user.id, prefs().getUserId());
        assertEquals(user.token, prefs().getUserToken());
        assertEquals(user.id, lastResolvedUser());
    }

    @Test
    public void rejectedStoredTokenFallsBackToTheStoreAndGoesOnAnonymously() {
        prefs().saveUser("unknown-token", 7, false);
        assertEquals(OnboardScreen.class.getName(), launch());
        assertEquals(-1, lastResolvedUser());
    }

    @Test
    public void noServerStillLeavesTheSplash() throws Exception {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(App.BASE_URL_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertFalse(launch().equals(SplashScreen.class.getName()));
    }
}

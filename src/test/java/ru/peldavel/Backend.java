package ru.peldavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.CacheDatabase;
import api.PeldavelRepository;
import api.PreferencesStore;
import server.StubServer;
import state.OnboardingState;

/** Test helper: the stub backend in-process, the app pointed at it, and waiting for replies. */
public final class Backend {
    private Backend() {
    }

    /** Starts a fresh server, points the app at it and forgets the app's singletons of earlier tests. */
    public static StubServer start() {
        StubServer server = new StubServer();
        System.setProperty(App.BASE_URL_SETTING, server.start());
        CacheDatabase.instance = null;
        PreferencesStore.instance = null;
        PeldavelRepository.instance = null;
        OnboardingState.noActiveSubscription = false;
        OnboardingState.onboardingCompleted = false;
        OnboardingState.refreshNeeded = false;
        OnboardingState.shouldShow = false;
        return server;
    }

    /** Runs the main looper until done holds (Volley delivers there), failing after 20 s. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no reply in time", done.getAsBoolean());
    }
}

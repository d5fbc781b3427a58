package ru.peldavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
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

    /**
     * Runs the main looper until done holds (Volley delivers there), failing after about 20 s of real
     * time (Robolectric's clock, which System.currentTimeMillis and Thread.sleep follow here, moves only
     * with the looper).
     */
    public static void await(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 2000 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(10_000_000L);
            ok = done.getAsBoolean();
        }
        assertTrue("no reply in time", ok);
    }
}

/*
 * Holds static flags that one screen sets and another reads, so they last as long as the process
 * and every screen shares them.
 */
package state;

/**
 * App-wide flags shared by the screens for the life of the process.
 */
public final class OnboardingState {
    /** Set at start-up when the user has no active subscription. */
    public static boolean noActiveSubscription;
    /** Set once the onboarding pages have been passed. */
    public static boolean onboardingCompleted;
    /** Set by the player when a course lesson was listened to; the course screen then refreshes its list. */
    public static boolean refreshNeeded;
    /** Set by the player when a sleep meditation was listened to; the sleep grid then refreshes. */
    public static boolean shouldShow;

    /**
     * Private, because the class only holds static fields.
     */
    private OnboardingState() {
    }
}

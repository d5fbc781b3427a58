/*
 * Builds analytics events for the screens. Each log method packs its arguments into a fresh
 * JSONObject of properties under fixed keys. It then passes that object, with an event name, to
 * the one AnalyticsTracker, which getInstance creates on first use and returns every time after.
 */
package analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's analytics events, built from what the screens pass and logged through the one
 * AnalyticsTracker.
 */
public final class Analytics {
    /**
     * Null until the first getInstance call; after that, every log method goes through this same
     * tracker.
     */
    private static AnalyticsTracker instance;

    private Analytics() {}

    /**
     * Synchronized, so two threads making the first call together still end up with a single
     * tracker.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /** A lesson event ("Play Tap", "Full Listen", "Basics Required" ...) with its course, level and lesson. */
    public static void logLessonEvent(String course, String level, String lesson, String event) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("course", course);
            properties.put("level", level);
            properties.put("lesson", lesson);
        } catch (JSONException e) {
            // put only throws for a null name
        }
        // The event name is whatever the caller passes, so the same three properties serve every
        // lesson event.
        getInstance().logEvent(event, properties);
    }

    /** The payment screen is opened; promo tells whether it opens for the promo offer. */
    public static void logPaymentScreenOpened(boolean promo) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("promo", promo);
        } catch (JSONException e) {
            // put only throws for a null name
        }
        getInstance().logEvent("Payment Screen Opened", properties);
    }

    /** The player switches a lesson from one version (its length) to another. */
    public static void trackVersionSwitch(String fromLength, String toLength) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("from", fromLength);
            properties.put("to", toLength);
        } catch (JSONException e) {
            // put only throws for a null name
        }
        getInstance().logEvent("Version Switch", properties);
    }
}

package analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the analytics service the app reports its events to, which cannot be reached here.
 * It keeps every event it is given, in order, and logs it; it sends nothing anywhere.
 */
public final class AnalyticsService {
    private static final List<JSONObject> events = new ArrayList<>();

    private AnalyticsService() {}

    public static synchronized void send(JSONObject event) {
        events.add(event);
        Log.d("AnalyticsService", event.toString());
    }

    /** The events received so far. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }
}

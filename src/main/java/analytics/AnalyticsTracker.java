/*
 * Turns an event type and its property objects into one JSON event and passes it to
 * AnalyticsService.send; isReady answers true for every caller.
 */
package analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's event logger: builds each event and hands it to the analytics service.
 */
public class AnalyticsTracker {

    /** The service is always there, so every call may go ahead; caller names the call that asks. */
    public boolean isReady(String caller) {
        return true;
    }

    /**
     * Short form: no user or group data, the current time, and outOfSession false.
     */
    public void logEvent(String eventType, JSONObject eventProperties) {
        logEvent(eventType, eventProperties, null, null, null, null, System.currentTimeMillis(), false);
    }

    /**
     * Sends one event: its type, the event's own properties and the properties it sets on the
     * user. Missing objects are sent empty.
     */
    public void logEvent(String eventType, JSONObject eventProperties, JSONObject apiProperties,
                         JSONObject userProperties, JSONObject groups, JSONObject groupProperties,
                         long timestamp, boolean outOfSession) {
        // The event carries only event_type, event_properties and user_properties, and a null
        // property object is replaced by an empty one.
        JSONObject event = new JSONObject();
        try {
            event.put("event_type", eventType);
            event.put("event_properties", eventProperties != null ? eventProperties : new JSONObject());
            event.put("user_properties", userProperties != null ? userProperties : new JSONObject());
        } catch (JSONException e) {
            // If building the event fails, nothing is sent and the caller is not told.
            return;
        }
        AnalyticsService.send(event);
    }
}

/*
 * On success sends an analytics identify event that sets channel to organic, then clears the
 * session's branch data; errors are left unhandled.
 */
package app.auth;

import analytics.Analytics;
import analytics.AnalyticsTracker;
import app.presenters.SimpleCallback;
import app.result.ResultHolder;

import org.json.JSONObject;

public class IdentifyCallback implements SimpleCallback {

    private final PostManager host;

    public IdentifyCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onSuccess() {
        ResultHolder props = new ResultHolder(2);
        props.add("$set", "channel", "organic");
        AnalyticsTracker tracker = Analytics.getInstance();
        // The event is logged only when the built properties are non-empty and the tracker reports
        // ready for identify(); branch data is cleared either way.
        if (((JSONObject) props.value).length() != 0 && tracker.isReady("identify()")) {
            tracker.logEvent("$identify", null, null, (JSONObject) props.value, null, null, System.currentTimeMillis(), false);
        }
        host.session.clearBranchData();
    }

    @Override
    public void onError(int statusCode, String errorMessage, boolean needPayment) {
    }
}

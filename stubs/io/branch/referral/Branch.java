package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Branch SDK (io.branch.sdk.android:library 5.0), which links users and deep
 * links. It sends nothing anywhere: the identity is kept in memory, and a session init reports that
 * the app was not opened from a deep link.
 */
public class Branch {
    private static Branch instance;

    private String identity;

    /** Made once, in the Application. */
    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** The instance getAutoInstance made, or null before that. */
    public static synchronized Branch getInstance() {
        return instance;
    }

    public void setIdentity(String userIdentity) {
        this.identity = userIdentity;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    /** Starts a session for the activity; its listener hears on the main thread that no link opened the app. */
    public static class InitSessionBuilder {
        private BranchReferralInitListener callback;

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The Uri is ignored, so init never reports its link data, while the SDK takes the
         * session's link from it.
         */
        public InitSessionBuilder withData(Uri uri) {
            return this;
        }

        public void init() {
            if (callback == null) {
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("+clicked_branch_link", false);
                params.put("+is_first_session", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            BranchReferralInitListener listener = callback;
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
        }
    }
}

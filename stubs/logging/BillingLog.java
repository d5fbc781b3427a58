package logging;

import android.os.Bundle;
import android.util.Log;

/** Play Billing stand-in: the library's logger and its reader of store answers. */
public final class BillingLog {
    private BillingLog() {}

    public static void d(String tag, String msg) {
        // Logs at debug level every time; Play Billing's BillingHelper logs verbose and only when
        // Log.isLoggable allows the tag.
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** The store's RESPONSE_CODE; a missing code means OK, a missing bundle ERROR (6). */
    public static int getResponseCode(Bundle bundle, String tag) {
        if (bundle == null) {
            w(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            d(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        w(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    /** The store's DEBUG_MESSAGE, or "". */
    public static String logBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        String message = bundle.getString("DEBUG_MESSAGE");
        return message == null ? "" : message;
    }
}

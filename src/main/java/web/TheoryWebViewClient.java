/*
 * Sends every link a theory page tries to load to an ACTION_VIEW intent started from the activity.
 * It returns true so the WebView never loads the link itself.
 */
package web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links tapped in a theory article open outside it, in the browser.
 */
public class TheoryWebViewClient extends WebViewClient {
    private final Activity activity;

    public TheoryWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}

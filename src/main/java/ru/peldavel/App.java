/*
 * Starts the process-wide services once in onCreate: one Volley queue shared through a static
 * field, the Branch instance, and Picasso's singleton. Every request added through the queue has
 * its URL passed through rewriteUrl by the HurlStack. Setting the base-URL system property
 * therefore redirects all network traffic without touching any call site.
 */
package ru.peldavel;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;

import java.net.URI;

/**
 * The application: holds the app-wide Volley queue and Picasso's singleton.
 */
public class App extends Application {

    /** System property naming the backend base URL (scheme, host and port); without it URLs stay as written. */
    public static final String BASE_URL_SETTING = "peldavel.base_url";

    /**
     * Null until onCreate runs, so anything that adds a request earlier gets a
     * NullPointerException.
     */
    public static RequestHolder queue;

    @Override
    public void onCreate() {
        super.onCreate();
        queue = new RequestHolder();
        Branch.getAutoInstance(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps one singleton per process.
        }
    }

    /** Replaces the scheme and host of a request URL with the configured base URL, when one is set. */
    public static String rewriteUrl(String url) {
        String base = System.getProperty(BASE_URL_SETTING);
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        // Trailing slashes of the base are stripped and the raw path starts with "/", so a base
        // ending in "/" joined with path "/api/x?a=1" gives one slash before "api". The original
        // scheme, host, port, user info and fragment are dropped, and URI.create throws on a
        // malformed URL.
        return base.replaceAll("/+$", "") + rest;
    }

    /** The app-wide request queue: every request goes through the base-URL setting. */
    public static class RequestHolder {
        /**
         * NoCache keeps no responses, so every request goes to the network.
         */
        private final RequestQueue requestQueue =
                new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return App.rewriteUrl(originalUrl);
                    }
                })));

        RequestHolder() {
            requestQueue.start();
        }

        public void add(Request<?> request, String tag) {
            request.setTag(tag);
            requestQueue.add(request);
        }
    }
}

/*
 * A WebView subclass that adds no behaviour: it only passes the context and the XML attributes
 * through to WebView.
 */
package ru.peldavel.uitlity;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the theory post layout inflates.
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * The web view that the layout inflates through its (Context, AttributeSet) constructor, the only
 * one shown. That constructor enables JavaScript and geolocation on every instance created with
 * it.
 */
package com.Renrivo.android.slitte.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web view that shows a location's site.
 */
public class ChaynsLocationWebView extends WebView {
    public ChaynsLocationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setGeolocationEnabled(true);
    }

    public class ChaynsLocationWebChromeClient extends WebChromeClient {
    }
}

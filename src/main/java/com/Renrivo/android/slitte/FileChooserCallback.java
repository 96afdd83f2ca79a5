/*
 * Bridges a permission result back to the web view's file chooser: it keeps the activity, the
 * chooser's ValueCallback and its params, and when called hands them with the received value to
 * SlitteActivity.openFileChooser.
 */
package com.Renrivo.android.slitte;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

final class FileChooserCallback implements IValueCallback {
    private final SlitteActivity activity;
    private final ValueCallback callback;
    private final WebChromeClient.FileChooserParams params;

    private FileChooserCallback(SlitteActivity activity, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        this.activity = activity;
        this.callback = callback;
        this.params = params;
    }

    public static IValueCallback create(SlitteActivity activity, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        return new FileChooserCallback(activity, callback, params);
    }

    /**
     * The value is cast to Boolean, so any other type throws ClassCastException before
     * openFileChooser runs.
     */
    @Override
    public void callback(Object value) {
        SlitteActivity.openFileChooser(activity, callback, params, (Boolean) value);
    }
}

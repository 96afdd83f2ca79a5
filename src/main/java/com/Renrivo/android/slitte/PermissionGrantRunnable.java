/*
 * When run, grants a WebView PermissionRequest every resource it asks for.
 */
package com.Renrivo.android.slitte;

import android.annotation.TargetApi;
import android.webkit.PermissionRequest;

class PermissionGrantRunnable implements Runnable {
    final LocationWebChromeClient client;
    final PermissionRequest request;

    PermissionGrantRunnable(LocationWebChromeClient client, PermissionRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * TargetApi only silences lint; PermissionRequest exists from API 21 on, so this must not run
     * on older devices.
     */
    @Override
    @TargetApi(21)
    public void run() {
        this.request.grant(this.request.getResources());
    }
}

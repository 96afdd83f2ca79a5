package com.Renrivo.android.slitte;

import android.annotation.TargetApi;
import android.webkit.PermissionRequest;

class PermissionGrantRunnable implements Runnable {
    final LocationWebChromeClient outer;
    final PermissionRequest request;

    PermissionGrantRunnable(LocationWebChromeClient outer, PermissionRequest request) {
        this.outer = outer;
        this.request = request;
    }

    @Override
    @TargetApi(21)
    public void run() {
        this.request.grant(this.request.getResources());
    }
}

package com.Renrivo.android.slitte;

import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;

class LocationWebChromeClient extends ChaynsLocationWebView.ChaynsLocationWebChromeClient {
    final SlitteActivity activity;

    LocationWebChromeClient(SlitteActivity activity, ChaynsLocationWebView enclosing) {
        this.activity = activity;
        enclosing.super();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        this.activity.geoLocationCallback = callback;
        this.activity.geoLocationString = origin;
        PermissionManager.checkPermission(this.activity, PermissionManager.PERMISSIONS.LOCATION, new LocationPermissionCallback(this));
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        this.activity.runOnUiThread(new PermissionGrantRunnable(this, request));
    }
}

/*
 * Routes web-content permission requests through the activity. Geolocation prompts and file
 * choosers wait on PermissionManager checks, whose callbacks finish the request. Other permission
 * requests are granted in full on the UI thread.
 */
package com.Renrivo.android.slitte;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;

class LocationWebChromeClient extends ChaynsLocationWebView.ChaynsLocationWebChromeClient {
    final SlitteActivity activity;

    LocationWebChromeClient(SlitteActivity activity, ChaynsLocationWebView enclosing) {
        // ChaynsLocationWebChromeClient is an inner class, so its constructor needs the enclosing
        // web view instance.
        enclosing.super();
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // These must be stored before checkPermission, because LocationPermissionCallback reads
        // them. A second prompt before the first answer overwrites them.
        this.activity.geoLocationCallback = callback;
        this.activity.geoLocationString = origin;
        PermissionManager.checkPermission(this.activity, PermissionManager.PERMISSIONS.LOCATION, new LocationPermissionCallback(this));
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        this.activity.runOnUiThread(new PermissionGrantRunnable(this, request));
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        PermissionManager.checkPermission(this.activity, PermissionManager.PERMISSIONS.STORAGE, FileChooserCallback.create(this.activity, filePathCallback, fileChooserParams));
        // Returning true tells WebView that the chooser is handled here, so filePathCallback is
        // answered later through FileChooserCallback.
        return true;
    }
}

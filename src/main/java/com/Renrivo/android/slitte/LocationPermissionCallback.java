/*
 * Completes a pending web geolocation prompt once the location-permission check answers.
 */
package com.Renrivo.android.slitte;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

class LocationPermissionCallback implements IValueCallback<Boolean> {
    final LocationWebChromeClient client;

    LocationPermissionCallback(LocationWebChromeClient client) {
        this.client = client;
    }

    /**
     * Reads the origin and callback that the client stored on the activity, and uses one flag both
     * to allow the permission and to retain it.
     */
    @Override
    public void callback(Boolean accepted) {
        this.client.activity.geoLocationCallback.invoke(this.client.activity.geoLocationString, accepted, accepted);
    }
}

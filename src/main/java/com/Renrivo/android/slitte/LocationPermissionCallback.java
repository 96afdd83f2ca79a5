package com.Renrivo.android.slitte;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

class LocationPermissionCallback implements IValueCallback<Boolean> {
    final LocationWebChromeClient outer;

    LocationPermissionCallback(LocationWebChromeClient outer) {
        this.outer = outer;
    }

    @Override
    public void callback(Boolean accepted) {
        if (accepted.booleanValue()) {
            this.outer.activity.geoLocationCallback.invoke(this.outer.activity.geoLocationString, true, true);
        } else {
            this.outer.activity.geoLocationCallback.invoke(this.outer.activity.geoLocationString, false, false);
        }
    }
}

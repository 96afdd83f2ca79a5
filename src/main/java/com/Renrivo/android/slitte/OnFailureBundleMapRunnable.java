/*
 * Defers the location error display for a failed load: it holds the load callback, the bundle and
 * a Map, and run passes all three to LoadLocationCallback.showLocationError.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;

import java.util.Map;

final class OnFailureBundleMapRunnable implements Runnable {
    private final LoadLocationCallback callback;
    private final Bundle bundle;
    /**
     * Raw type, so key and value types are not checked at compile time.
     */
    private final Map map;

    private OnFailureBundleMapRunnable(LoadLocationCallback callback, Bundle bundle, Map map) {
        this.callback = callback;
        this.bundle = bundle;
        this.map = map;
    }

    public static Runnable create(LoadLocationCallback callback, Bundle bundle, Map map) {
        return new OnFailureBundleMapRunnable(callback, bundle, map);
    }

    @Override
    public void run() {
        LoadLocationCallback.showLocationError(callback, bundle, map);
    }
}

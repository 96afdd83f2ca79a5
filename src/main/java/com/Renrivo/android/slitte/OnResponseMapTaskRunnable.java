/*
 * Defers LoadLocationCallback.checkAppVersion for a load callback and its raw Map. It has the same
 * shape as OnResponseMapRunnable, and run makes only this one call.
 */
package com.Renrivo.android.slitte;

import java.util.Map;

final class OnResponseMapTaskRunnable implements Runnable {
    private final LoadLocationCallback callback;
    private final Map map;

    private OnResponseMapTaskRunnable(LoadLocationCallback callback, Map map) {
        this.callback = callback;
        this.map = map;
    }

    public static Runnable create(LoadLocationCallback callback, Map map) {
        return new OnResponseMapTaskRunnable(callback, map);
    }

    @Override
    public void run() {
        LoadLocationCallback.checkAppVersion(callback, map);
    }
}

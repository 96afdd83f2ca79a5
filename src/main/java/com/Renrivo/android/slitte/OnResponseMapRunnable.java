/*
 * Runnable that carries a load callback and a raw Map into LoadLocationCallback.showLocation when
 * run.
 */
package com.Renrivo.android.slitte;

import java.util.Map;

final class OnResponseMapRunnable implements Runnable {
    private final LoadLocationCallback callback;
    /**
     * Held by reference, so entries added or removed before run are seen.
     */
    private final Map map;

    private OnResponseMapRunnable(LoadLocationCallback callback, Map map) {
        this.callback = callback;
        this.map = map;
    }

    public static Runnable create(LoadLocationCallback callback, Map map) {
        return new OnResponseMapRunnable(callback, map);
    }

    @Override
    public void run() {
        LoadLocationCallback.showLocation(callback, map);
    }
}

/*
 * Runnable that, when run, calls LoadLocationCallback.saveLocationId with the captured load
 * callback and does nothing more.
 */
package com.Renrivo.android.slitte;

final class OnResponseTaskRunnable implements Runnable {
    private final LoadLocationCallback callback;

    private OnResponseTaskRunnable(LoadLocationCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(LoadLocationCallback callback) {
        return new OnResponseTaskRunnable(callback);
    }

    @Override
    public void run() {
        LoadLocationCallback.saveLocationId(callback);
    }
}

/*
 * Runnable that calls LoadLocationCallback.reloadOnRefresh on the captured callback; each create
 * builds a new wrapper.
 */
package com.Renrivo.android.slitte;

final class OnResponseRunnable implements Runnable {
    private final LoadLocationCallback callback;

    private OnResponseRunnable(LoadLocationCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(LoadLocationCallback callback) {
        return new OnResponseRunnable(callback);
    }

    @Override
    public void run() {
        LoadLocationCallback.reloadOnRefresh(callback);
    }
}

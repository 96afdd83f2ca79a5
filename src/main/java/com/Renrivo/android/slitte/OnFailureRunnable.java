/*
 * Runnable that, when run, calls LoadLocationCallback.stopRefreshing on the captured callback; it
 * stores nothing else.
 */
package com.Renrivo.android.slitte;

final class OnFailureRunnable implements Runnable {
    private final LoadLocationCallback callback;

    private OnFailureRunnable(LoadLocationCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(LoadLocationCallback callback) {
        return new OnFailureRunnable(callback);
    }

    @Override
    public void run() {
        LoadLocationCallback.stopRefreshing(callback);
    }
}

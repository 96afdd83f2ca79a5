/*
 * Runnable that calls SlitteActivity.showUpdateDialog for the captured activity when run.
 */
package com.Renrivo.android.slitte;

final class OnUpdateAvailableRunnable implements Runnable {
    private final SlitteActivity activity;

    private OnUpdateAvailableRunnable(SlitteActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlitteActivity activity) {
        return new OnUpdateAvailableRunnable(activity);
    }

    @Override
    public void run() {
        SlitteActivity.showUpdateDialog(activity);
    }
}

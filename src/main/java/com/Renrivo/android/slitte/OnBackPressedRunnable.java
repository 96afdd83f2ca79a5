/*
 * Captures an activity so that its back navigation can run later through SlitteActivity.goBack;
 * each create returns a new instance.
 */
package com.Renrivo.android.slitte;

final class OnBackPressedRunnable implements Runnable {
    private final SlitteActivity activity;

    private OnBackPressedRunnable(SlitteActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlitteActivity activity) {
        return new OnBackPressedRunnable(activity);
    }

    @Override
    public void run() {
        SlitteActivity.goBack(activity);
    }
}

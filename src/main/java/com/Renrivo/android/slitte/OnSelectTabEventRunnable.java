/*
 * Captures an activity so that SlitteActivity.showLocationPage can be called for it later; unlike
 * OnSelectTabEventTapRunnable, it holds no event.
 */
package com.Renrivo.android.slitte;

final class OnSelectTabEventRunnable implements Runnable {
    private final SlitteActivity activity;

    private OnSelectTabEventRunnable(SlitteActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlitteActivity activity) {
        return new OnSelectTabEventRunnable(activity);
    }

    @Override
    public void run() {
        SlitteActivity.showLocationPage(activity);
    }
}

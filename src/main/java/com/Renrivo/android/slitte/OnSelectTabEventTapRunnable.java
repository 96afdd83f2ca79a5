/*
 * Defers handling of a tapp-selection event: it pairs the activity with an OnSelectTapEvent, and
 * run passes both to SlitteActivity.showTapp.
 */
package com.Renrivo.android.slitte;

import com.Renrivo.android.slitte.events.OnSelectTapEvent;

final class OnSelectTabEventTapRunnable implements Runnable {
    private final SlitteActivity activity;
    /**
     * Held by reference, so the event is read only when run executes.
     */
    private final OnSelectTapEvent event;

    private OnSelectTabEventTapRunnable(SlitteActivity activity, OnSelectTapEvent event) {
        this.activity = activity;
        this.event = event;
    }

    public static Runnable create(SlitteActivity activity, OnSelectTapEvent event) {
        return new OnSelectTabEventTapRunnable(activity, event);
    }

    @Override
    public void run() {
        SlitteActivity.showTapp(activity, event);
    }
}

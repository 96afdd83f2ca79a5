/*
 * Defers display of push data: it captures the activity and a MyChaynsPushData object, and run
 * hands both to SlitteActivity.showPushData.
 */
package com.Renrivo.android.slitte;

import com.Renrivo.android.slitte.data.model.MyChaynsPushData;

final class MyChaynsPushDataRunnable implements Runnable {
    private final SlitteActivity activity;
    private final MyChaynsPushData data;

    private MyChaynsPushDataRunnable(SlitteActivity activity, MyChaynsPushData data) {
        this.activity = activity;
        this.data = data;
    }

    public static Runnable create(SlitteActivity activity, MyChaynsPushData data) {
        return new MyChaynsPushDataRunnable(activity, data);
    }

    /**
     * Each run repeats the call with the same captured references.
     */
    @Override
    public void run() {
        SlitteActivity.showPushData(activity, data);
    }
}

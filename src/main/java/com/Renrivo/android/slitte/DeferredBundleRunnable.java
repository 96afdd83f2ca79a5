/*
 * Packages an activity and a bundle into a Runnable that passes them to
 * SlitteActivity.handleNewIntentExtras when run.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;

final class DeferredBundleRunnable implements Runnable {
    private final SlitteActivity activity;
    private final Bundle bundle;

    private DeferredBundleRunnable(SlitteActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    public static Runnable create(SlitteActivity activity, Bundle bundle) {
        return new DeferredBundleRunnable(activity, bundle);
    }

    /**
     * Both fields are final, so repeated runs pass the same pair.
     */
    @Override
    public void run() {
        SlitteActivity.handleNewIntentExtras(activity, bundle);
    }
}

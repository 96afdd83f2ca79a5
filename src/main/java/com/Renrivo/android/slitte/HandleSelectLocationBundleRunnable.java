/*
 * Wraps a bundle in a Runnable that calls the static SlitteActivity.handleSelectLocationIntent;
 * unlike most of these wrappers, it keeps no activity reference.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;

final class HandleSelectLocationBundleRunnable implements Runnable {
    private final Bundle bundle;

    private HandleSelectLocationBundleRunnable(Bundle bundle) {
        this.bundle = bundle;
    }

    public static Runnable create(Bundle bundle) {
        return new HandleSelectLocationBundleRunnable(bundle);
    }

    @Override
    public void run() {
        SlitteActivity.handleSelectLocationIntent(bundle);
    }
}

/*
 * Defers handling of an NFC-discovery intent by storing the activity and the intent for
 * SlitteActivity.handleNfcDiscovered.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;

final class HandleNfcDiscoveredRunnable implements Runnable {
    private final SlitteActivity activity;
    private final Intent intent;

    private HandleNfcDiscoveredRunnable(SlitteActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public static Runnable create(SlitteActivity activity, Intent intent) {
        return new HandleNfcDiscoveredRunnable(activity, intent);
    }

    /**
     * The intent is held by reference, so changes made to it before run are seen here.
     */
    @Override
    public void run() {
        SlitteActivity.handleNfcDiscovered(activity, intent);
    }
}

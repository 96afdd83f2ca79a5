/*
 * Defers selection of a notification tapp by index: run passes the stored int to the static
 * SlitteActivity.selectDeferredNotificationTapp.
 */
package com.Renrivo.android.slitte;

final class HandleSplashNotificationIndexRunnable implements Runnable {
    /**
     * Kept as a primitive copy, unaffected by later changes to the caller's variable.
     */
    private final int index;

    private HandleSplashNotificationIndexRunnable(int index) {
        this.index = index;
    }

    public static Runnable create(int index) {
        return new HandleSplashNotificationIndexRunnable(index);
    }

    @Override
    public void run() {
        SlitteActivity.selectDeferredNotificationTapp(index);
    }
}

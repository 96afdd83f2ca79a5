/*
 * Runnable that hands a captured message to the static SlitteActivity.showNotificationMessage when
 * run; it holds no activity.
 */
package com.Renrivo.android.slitte;

final class SplashNotificationStringRunnable implements Runnable {
    private final String message;

    private SplashNotificationStringRunnable(String message) {
        this.message = message;
    }

    public static Runnable create(String message) {
        return new SplashNotificationStringRunnable(message);
    }

    @Override
    public void run() {
        SlitteActivity.showNotificationMessage(message);
    }
}

/*
 * Runnable that pairs an activity with a notification index; run passes both to
 * SlitteActivity.selectNotificationTapp, unlike HandleSplashNotificationIndexRunnable, which
 * passes no activity.
 */
package com.Renrivo.android.slitte;

final class SplashNotificationActivityIndexRunnable implements Runnable {
    private final SlitteActivity activity;
    private final int index;

    private SplashNotificationActivityIndexRunnable(SlitteActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public static Runnable create(SlitteActivity activity, int index) {
        return new SplashNotificationActivityIndexRunnable(activity, index);
    }

    @Override
    public void run() {
        SlitteActivity.selectNotificationTapp(activity, index);
    }
}

/*
 * Holds a message string and, when run, passes it to the static
 * SlitteActivity.showDeferredNotificationMessage; a null message is stored and forwarded as is.
 */
package com.Renrivo.android.slitte;

final class HandleSplashNotificationMessageRunnable implements Runnable {
    private final String message;

    private HandleSplashNotificationMessageRunnable(String message) {
        this.message = message;
    }

    public static Runnable create(String message) {
        return new HandleSplashNotificationMessageRunnable(message);
    }

    @Override
    public void run() {
        SlitteActivity.showDeferredNotificationMessage(message);
    }
}

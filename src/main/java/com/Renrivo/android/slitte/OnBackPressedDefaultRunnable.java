/*
 * Stateless shared Runnable that calls SlitteActivity.leaveApp; create always returns the one
 * instance built when the class loads.
 */
package com.Renrivo.android.slitte;

final class OnBackPressedDefaultRunnable implements Runnable {
    private static final OnBackPressedDefaultRunnable instance = new OnBackPressedDefaultRunnable();

    private OnBackPressedDefaultRunnable() {
    }

    public static Runnable create() {
        return instance;
    }

    @Override
    public void run() {
        SlitteActivity.leaveApp();
    }
}

/*
 * Keeps the running Application in a static field from onCreate onwards, so code without a Context
 * can reach resources.
 */
package com.Renrivo.android.slitte;

import android.app.Application;

public class SlitteApp extends Application {
    private static SlitteApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SlitteApp getInstance() {
        return instance;
    }

    /**
     * The app variant flag.
     */
    public static boolean isMyChaynsApp() {
        // Reads the app variant flag from a boolean resource; instance is null before onCreate
        // runs.
        return instance.getResources().getBoolean(R.bool.is_my_chayns_app);
    }
}

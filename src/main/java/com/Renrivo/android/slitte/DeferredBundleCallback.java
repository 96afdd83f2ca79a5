/*
 * Holds a location callback and a bundle so that a push-manager callback can later run
 * LoadLocationCallback.handleDeferredExtras on that pair; create is the only way to build one.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;

import com.Renrivo.android.slitte.manager.MyChaynsPushManager;

final class DeferredBundleCallback implements MyChaynsPushManager.MyChaynsCallback {
    private final LoadLocationCallback callback;
    private final Bundle bundle;

    private DeferredBundleCallback(LoadLocationCallback callback, Bundle bundle) {
        this.callback = callback;
        this.bundle = bundle;
    }

    public static MyChaynsPushManager.MyChaynsCallback create(LoadLocationCallback callback, Bundle bundle) {
        return new DeferredBundleCallback(callback, bundle);
    }

    /**
     * Called by the push manager. It delegates with the captured pair and does nothing else.
     */
    @Override
    public void callbackCall() {
        LoadLocationCallback.handleDeferredExtras(callback, bundle);
    }
}

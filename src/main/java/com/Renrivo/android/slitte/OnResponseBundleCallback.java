/*
 * Push-manager callback that, once invoked, forwards a captured LoadLocationCallback and bundle to
 * LoadLocationCallback.handleExtras.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;

import com.Renrivo.android.slitte.manager.MyChaynsPushManager;

final class OnResponseBundleCallback implements MyChaynsPushManager.MyChaynsCallback {
    private final LoadLocationCallback callback;
    private final Bundle bundle;

    private OnResponseBundleCallback(LoadLocationCallback callback, Bundle bundle) {
        this.callback = callback;
        this.bundle = bundle;
    }

    public static MyChaynsPushManager.MyChaynsCallback create(LoadLocationCallback callback, Bundle bundle) {
        return new OnResponseBundleCallback(callback, bundle);
    }

    /**
     * The only difference from DeferredBundleCallback is that this calls handleExtras rather than
     * handleDeferredExtras.
     */
    @Override
    public void callbackCall() {
        LoadLocationCallback.handleExtras(callback, bundle);
    }
}

package com.Renrivo.android.slitte;

import android.os.Bundle;

import com.Renrivo.android.slitte.manager.MyChaynsPushManager;

final class OnResponseBundleCallback implements MyChaynsPushManager.MyChaynsCallback {
    private final SlitteActivity$25 outer;
    private final Bundle bundle;

    private OnResponseBundleCallback(SlitteActivity$25 _outer, Bundle bundle) {
        outer = _outer;
        this.bundle = bundle;
    }

    public static MyChaynsPushManager.MyChaynsCallback create(SlitteActivity$25 _outer, Bundle bundle) {
        return new OnResponseBundleCallback(_outer, bundle);
    }

    @Override
    public void callbackCall() {
        SlitteActivity$25._lambda$onResponse$6(outer, bundle);
    }
}

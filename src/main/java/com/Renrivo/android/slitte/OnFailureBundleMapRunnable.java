package com.Renrivo.android.slitte;

import android.os.Bundle;

import java.util.Map;

final class OnFailureBundleMapRunnable implements Runnable {
    private final SlitteActivity$25 outer;
    private final Bundle bundle;
    private final Map map;

    private OnFailureBundleMapRunnable(SlitteActivity$25 _outer, Bundle bundle, Map map) {
        outer = _outer;
        this.bundle = bundle;
        this.map = map;
    }

    public static Runnable create(SlitteActivity$25 _outer, Bundle bundle, Map map) {
        return new OnFailureBundleMapRunnable(_outer, bundle, map);
    }

    @Override
    public void run() {
        SlitteActivity$25._lambda$onFailure$1(outer, bundle, map);
    }
}

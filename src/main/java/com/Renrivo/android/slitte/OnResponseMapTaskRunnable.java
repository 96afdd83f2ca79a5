package com.Renrivo.android.slitte;

import java.util.Map;

final class OnResponseMapTaskRunnable implements Runnable {
    private final SlitteActivity$25 outer;
    private final Map map;

    private OnResponseMapTaskRunnable(SlitteActivity$25 _outer, Map map) {
        outer = _outer;
        this.map = map;
    }

    public static Runnable create(SlitteActivity$25 _outer, Map map) {
        return new OnResponseMapTaskRunnable(_outer, map);
    }

    @Override
    public void run() {
        SlitteActivity$25._lambda$onResponse$5(outer, map);
    }
}

package com.Renrivo.android.slitte;

import java.util.Map;

final class OnResponseMapRunnable implements Runnable {
    private final SlitteActivity$25 outer;
    private final Map map;

    private OnResponseMapRunnable(SlitteActivity$25 _outer, Map map) {
        outer = _outer;
        this.map = map;
    }

    public static Runnable create(SlitteActivity$25 _outer, Map map) {
        return new OnResponseMapRunnable(_outer, map);
    }

    @Override
    public void run() {
        SlitteActivity$25._lambda$onResponse$3(outer, map);
    }
}

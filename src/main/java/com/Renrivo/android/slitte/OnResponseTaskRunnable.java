package com.Renrivo.android.slitte;

final class OnResponseTaskRunnable implements Runnable {
    private final SlitteActivity$25 outer;

    private OnResponseTaskRunnable(SlitteActivity$25 _outer) {
        outer = _outer;
    }

    public static Runnable create(SlitteActivity$25 _outer) {
        return new OnResponseTaskRunnable(_outer);
    }

    @Override
    public void run() {
        SlitteActivity$25._lambda$onResponse$7(outer);
    }
}

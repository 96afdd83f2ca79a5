package com.Renrivo.android.slitte;

final class OnResponseRunnable implements Runnable {
    private final SlitteActivity$25 outer;

    private OnResponseRunnable(SlitteActivity$25 _outer) {
        outer = _outer;
    }

    public static Runnable create(SlitteActivity$25 _outer) {
        return new OnResponseRunnable(_outer);
    }

    @Override
    public void run() {
        SlitteActivity$25._lambda$onResponse$4(outer);
    }
}

package com.Renrivo.android.slitte;

final class OnFailureRunnable implements Runnable {
    private final SlitteActivity$25 outer;

    private OnFailureRunnable(SlitteActivity$25 _outer) {
        outer = _outer;
    }

    public static Runnable create(SlitteActivity$25 _outer) {
        return new OnFailureRunnable(_outer);
    }

    @Override
    public void run() {
        SlitteActivity$25._lambda$onFailure$2(outer);
    }
}

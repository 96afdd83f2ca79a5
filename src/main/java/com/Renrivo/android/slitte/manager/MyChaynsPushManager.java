/*
 * Queues callbacks while the manager is not ready and runs them at once while it is ready.
 * setReady(true) drains the queue in first-in, first-out order.
 */
package com.Renrivo.android.slitte.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps callbacks until the app shows its location (ready), then runs them in order.
 */
public class MyChaynsPushManager {
    public interface MyChaynsCallback {
        void callbackCall();
    }

    private final List<MyChaynsCallback> callbacks = new ArrayList<>();
    private boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        // ready is checked on every pass, so a callback that calls setReady(false) stops the drain
        // and leaves the rest queued.
        while (this.ready && !callbacks.isEmpty()) {
            callbacks.remove(0).callbackCall();
        }
    }

    public void addCallback(MyChaynsCallback callback) {
        if (ready) {
            callback.callbackCall();
        } else {
            callbacks.add(callback);
        }
    }
}

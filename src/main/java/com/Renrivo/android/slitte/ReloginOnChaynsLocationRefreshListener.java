/*
 * Swipe-to-refresh listener that sends each refresh to SlitteActivity.relogin with the captured
 * activity and a raw Map.
 */
package com.Renrivo.android.slitte;

import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Map;

final class ReloginOnChaynsLocationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SlitteActivity activity;
    private final Map map;

    private ReloginOnChaynsLocationRefreshListener(SlitteActivity activity, Map map) {
        this.activity = activity;
        this.map = map;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(SlitteActivity activity, Map map) {
        return new ReloginOnChaynsLocationRefreshListener(activity, map);
    }

    /**
     * SwipeRefreshLayout calls this on each pull, and it always passes the same Map that was given
     * to create.
     */
    @Override
    public void onRefresh() {
        SlitteActivity.relogin(activity, map);
    }
}

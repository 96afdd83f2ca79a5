/*
 * Swipe-to-refresh listener that calls SlitteActivity.reloadPage with the captured activity on
 * each refresh.
 */
package com.Renrivo.android.slitte;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SlitteActivity activity;

    private RefreshListener(SlitteActivity activity) {
        this.activity = activity;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(SlitteActivity activity) {
        return new RefreshListener(activity);
    }

    /**
     * SwipeRefreshLayout calls this when the user pulls down to refresh.
     */
    @Override
    public void onRefresh() {
        SlitteActivity.reloadPage(activity);
    }
}

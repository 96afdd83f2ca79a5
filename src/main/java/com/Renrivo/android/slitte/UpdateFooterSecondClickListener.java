/*
 * Stateless shared click listener: create returns the one instance built at class load, and each
 * click passes the View to the static SlitteActivity.onScanClick.
 */
package com.Renrivo.android.slitte;

import android.view.View;

final class UpdateFooterSecondClickListener implements View.OnClickListener {
    private static final UpdateFooterSecondClickListener instance = new UpdateFooterSecondClickListener();

    private UpdateFooterSecondClickListener() {
    }

    public static View.OnClickListener create() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        SlitteActivity.onScanClick(v);
    }
}

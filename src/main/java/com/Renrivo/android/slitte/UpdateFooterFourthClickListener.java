/*
 * Stateless shared click listener: create returns the one instance built at class load, and each
 * click passes the View to the static SlitteActivity.onBackClick.
 */
package com.Renrivo.android.slitte;

import android.view.View;

final class UpdateFooterFourthClickListener implements View.OnClickListener {
    private static final UpdateFooterFourthClickListener instance = new UpdateFooterFourthClickListener();

    private UpdateFooterFourthClickListener() {
    }

    public static View.OnClickListener create() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        SlitteActivity.onBackClick(v);
    }
}

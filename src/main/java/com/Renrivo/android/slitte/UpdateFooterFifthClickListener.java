/*
 * Click listener that passes each click, with the captured activity and the clicked View, to
 * SlitteActivity.onThirdTappClick.
 */
package com.Renrivo.android.slitte;

import android.view.View;

final class UpdateFooterFifthClickListener implements View.OnClickListener {
    private final SlitteActivity activity;

    private UpdateFooterFifthClickListener(SlitteActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SlitteActivity activity) {
        return new UpdateFooterFifthClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        SlitteActivity.onThirdTappClick(activity, v);
    }
}

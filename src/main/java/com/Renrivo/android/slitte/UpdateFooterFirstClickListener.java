/*
 * Click listener that passes each click, with the captured activity and the clicked View, to
 * SlitteActivity.onFirstTappClick.
 */
package com.Renrivo.android.slitte;

import android.view.View;

final class UpdateFooterFirstClickListener implements View.OnClickListener {
    private final SlitteActivity activity;

    private UpdateFooterFirstClickListener(SlitteActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SlitteActivity activity) {
        return new UpdateFooterFirstClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        SlitteActivity.onFirstTappClick(activity, v);
    }
}

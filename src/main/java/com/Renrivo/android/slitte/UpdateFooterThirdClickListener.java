/*
 * Click listener that passes each click, with the captured activity and the clicked View, to
 * SlitteActivity.onSecondTappClick.
 */
package com.Renrivo.android.slitte;

import android.view.View;

final class UpdateFooterThirdClickListener implements View.OnClickListener {
    private final SlitteActivity activity;

    private UpdateFooterThirdClickListener(SlitteActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SlitteActivity activity) {
        return new UpdateFooterThirdClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        SlitteActivity.onSecondTappClick(activity, v);
    }
}

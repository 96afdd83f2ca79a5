/*
 * Copies a push's title, message and tapp index out of an intent Bundle at construction. The
 * getters return those values unchanged.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Bundle;

/**
 * A push message as it arrives in the intent extras.
 */
public class MyChaynsPushData {
    public static final String EXTRA_TITLE = "pushTitle";
    public static final String EXTRA_MESSAGE = "pushMessage";
    public static final String EXTRA_TAPP = "pushTapp";
    private final String title;
    private final String message;
    private final int tappIndex;

    public MyChaynsPushData(Bundle extras) {
        title = extras.getString(EXTRA_TITLE);
        message = extras.getString(EXTRA_MESSAGE);
        // Reads -1 when the extra is absent; getTapp(-1) then finds no tapp.
        tappIndex = extras.getInt(EXTRA_TAPP, -1);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getTappIndex() {
        return tappIndex;
    }
}

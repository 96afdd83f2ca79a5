package com.Renrivo.android.colors;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * The colour scheme made from one main colour.
 */
public class ColorManager {
    public enum MODE {
        LIGHT
    }

    private static ColorManager INSTANCE;
    private final int color;

    /**
     * The mode is accepted but not stored.
     */
    public ColorManager(int color, MODE mode) {
        this.color = color;
    }

    /**
     * The app's scheme, made from its main colour resource.
     */
    public static ColorManager getINSTANCE() {
        // Built on first use and kept for the process. SlitteApp must already be created.
        if (INSTANCE == null) {
            INSTANCE = new ColorManager(SlitteApp.getInstance().getResources().getColor(R.color.app_main_color), MODE.LIGHT);
        }
        return INSTANCE;
    }

    /**
     * Title and active dialog button both use the main colour.
     */
    public int getTitle() {
        return color;
    }

    public int getDialogButtonBackgroundActive() {
        return color;
    }
}

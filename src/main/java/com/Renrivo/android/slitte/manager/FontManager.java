package com.Renrivo.android.slitte.manager;

public class FontManager {
    /**
     * The asset path of the app font.
     */
    public static String getFontName() {
        // A path relative to the app's assets folder.
        return "fonts/DejaVuSans.ttf";
    }
}

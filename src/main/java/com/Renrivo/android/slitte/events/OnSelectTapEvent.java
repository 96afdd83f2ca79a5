package com.Renrivo.android.slitte.events;

/**
 * Asks the main screen to select the tapp at an index.
 */
public class OnSelectTapEvent {
    private final int index;

    /**
     * The index is stored as given, with no range check.
     */
    public OnSelectTapEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}

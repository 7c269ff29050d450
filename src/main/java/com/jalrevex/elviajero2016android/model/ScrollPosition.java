package com.jalrevex.elviajero2016android.model;

/** A reading position: the index of the article in focus. BEGINNING is a folio not yet read. */
public class ScrollPosition {
    public static final ScrollPosition BEGINNING = new ScrollPosition(-1);

    private final int _focusIndex;

    public ScrollPosition(int focusIndex) {
        _focusIndex = focusIndex;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScrollPosition && ((ScrollPosition) o)._focusIndex == _focusIndex;
    }

    @Override
    public int hashCode() {
        return _focusIndex;
    }
}

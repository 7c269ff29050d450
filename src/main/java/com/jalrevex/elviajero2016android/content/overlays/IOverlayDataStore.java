package com.jalrevex.elviajero2016android.content.overlays;

/**
 * Keeps the state of overlays (by overlay id) while their views come and go.
 */
public interface IOverlayDataStore {
    Object getOverlayState(String overlayId);

    void setOverlayState(String overlayId, Object state);
}

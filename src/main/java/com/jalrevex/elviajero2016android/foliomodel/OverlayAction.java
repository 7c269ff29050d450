package com.jalrevex.elviajero2016android.foliomodel;

/** An action run by the overlay named by target (an IOverlayActionTarget). */
public class OverlayAction extends BaseOverlayAction {
    public enum Type { GO_TO_STATE, NEXT_STATE, PREVIOUS_STATE, PLAY_SLIDESHOW, PLAY, PAUSE, STOP }

    public String target;
    public Type type;
    public int stateIndex;
}

package com.jalrevex.elviajero2016android.foliomodel;

/** Runs its action when the overlay sees the event. */
public class OnEventOverlayBinding {
    public enum Type { CLICK }

    public final Type type;
    public BaseOverlayAction action;

    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}

package com.jalrevex.elviajero2016android.webview;

/**
 * Indicates which of the possible targets of the current gesture.
 */
public enum GestureTarget {
    /** Indicates that the current target of the gesture is the web view. */
    WEBVIEW,
    /** Indicates that the current target of the gesture is the folio view. */
    CENTRAL,
    /** Indicates that the current target of the gesture is unknown. */
    UNKNOWN
}

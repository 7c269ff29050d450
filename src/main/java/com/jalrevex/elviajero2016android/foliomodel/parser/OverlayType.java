package com.jalrevex.elviajero2016android.foliomodel.parser;

/** Overlay kinds: the lower-case name is the type attribute of an overlay element, and analytics tag events with it. */
public enum OverlayType {
    IMAGE, BUTTON, HYPERLINK, MULTISTATE, WEBVIEW, VIDEO, AUDIO, SCROLLABLE_FRAME, IMAGE_SEQUENCE, IMAGE_PAN
}

package com.jalrevex.elviajero2016android.debug.log;

/** Log categories; each one is a log tag. */
public enum DpsLogCategory {
    ACTIVITY, AUTHENTICATION, DATABASE, FOLIO_CONTROLLER, FOLIO_VIEW, FOLIO_VIEWMODEL, HTML, JS_BRIDGE, MODEL,
    OVERLAYS, PREVIEW_IMAGES, WEBVIEW
}

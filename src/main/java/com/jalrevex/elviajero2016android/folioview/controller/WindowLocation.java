package com.jalrevex.elviajero2016android.folioview.controller;

/**
 * Where content lies relative to the visible window.
 */
public enum WindowLocation {
    BEFORE, AFTER
}

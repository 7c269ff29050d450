/*
 * Two orientation values, portrait and landscape, carrying no other data.
 */
package com.jalrevex.elviajero2016android.model;

public enum Orientation {
    PORTRAIT, LANDSCAPE
}

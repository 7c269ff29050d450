/*
 * Immutable width and height, used by raster assets for the size they show at.
 */
package com.jalrevex.elviajero2016android.foliomodel;

public class Dimension {
    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

/**
 * A bitmap image, with the size it is meant to show at (null: the size of its view).
 */
public class RasterAsset extends Asset {
    public final Dimension dimension;

    public RasterAsset(Uri uri, Dimension dimension) {
        super(uri);
        this.dimension = dimension;
    }
}

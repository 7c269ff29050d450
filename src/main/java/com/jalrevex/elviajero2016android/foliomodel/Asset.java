package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

/**
 * A file of a folio (an absolute file uri).
 */
public class Asset {
    public final Uri uri;

    public Asset(Uri uri) {
        this.uri = uri;
    }
}

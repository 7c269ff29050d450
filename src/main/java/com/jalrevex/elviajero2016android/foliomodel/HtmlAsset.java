/*
 * Tile content that is an HTML file, chosen by FolioXmlReader for type html.
 */
package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

public class HtmlAsset extends Asset {
    public HtmlAsset(Uri uri) {
        super(uri);
    }
}

/*
 * Reads a hyperlink overlay's target, its two flags and its up and down images from the overlay
 * element's attributes.
 */
package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/** Attributes: uri (kept as written), confirm, inApp, up and down (state image file names). */
public class HyperlinkOverlay extends Overlay {
    public Uri uri;
    public boolean requestNavigationConfirmation;
    public boolean openInApplication;
    public Uri upStateAssetUri;
    public Uri downStateAssetUri;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        // Kept exactly as written. The up and down images below go through uri(), so a plain name
        // like up="btn.png" becomes a file uri for btn.png in the article folder.
        uri = Uri.parse(parser.getAttributeValue(null, "uri"));
        requestNavigationConfirmation = bool(parser, "confirm");
        openInApplication = bool(parser, "inApp");
        upStateAssetUri = uri(parser, folder, "up");
        downStateAssetUri = uri(parser, folder, "down");
    }
}

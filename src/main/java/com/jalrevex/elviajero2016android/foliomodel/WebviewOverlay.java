package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/** Attributes: src (a URL, or an HTML file name), background (hidden until tapped). */
public class WebviewOverlay extends Overlay {
    public Uri uri;
    public boolean background;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        uri = uri(parser, folder, "src");
        background = bool(parser, "background");
    }
}

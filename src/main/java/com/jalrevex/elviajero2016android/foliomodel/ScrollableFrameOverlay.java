package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/** Attribute: src, the image that scrolls inside the frame. */
public class ScrollableFrameOverlay extends Overlay {
    public Uri contentUri;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        contentUri = uri(parser, folder, "src");
    }
}

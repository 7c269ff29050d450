package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/** Attribute: src, the image panned inside the bounds. */
public class ImagePanOverlay extends Overlay {
    public Uri imageUri;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        imageUri = uri(parser, folder, "src");
    }
}

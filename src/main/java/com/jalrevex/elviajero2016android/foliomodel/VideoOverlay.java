package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/** Attributes: src (a URL or a file name), autoStart. */
public class VideoOverlay extends Overlay {
    public Uri uri;
    public boolean autoStart;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        uri = uri(parser, folder, "src");
        autoStart = bool(parser, "autoStart");
    }
}

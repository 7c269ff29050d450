package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/** Attributes: src, autoStart, delay (ms before the auto start), play and pause (image file names). */
public class AudioOverlay extends Overlay {
    public Uri uri;
    public boolean autoStart;
    public int autoStartDelay;
    public Uri playImageUri;
    public Uri pauseImageUri;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        uri = uri(parser, folder, "src");
        autoStart = bool(parser, "autoStart");
        autoStartDelay = integer(parser, "delay", 0);
        playImageUri = uri(parser, folder, "play");
        pauseImageUri = uri(parser, folder, "pause");
    }
}

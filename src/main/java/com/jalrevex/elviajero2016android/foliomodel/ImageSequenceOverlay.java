/*
 * Reads a frame animation: interval and autoStart come from attributes, and each frame child adds
 * one uri to frames, in document order.
 */
package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Attributes: interval (ms per frame), autoStart. Children: {@code <frame src="..."/>} in order. */
public class ImageSequenceOverlay extends Overlay {
    public final List<Uri> frames = new ArrayList<Uri>();
    public int frameInterval;
    public boolean autoStart;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        // 100 ms per frame when interval is absent.
        frameInterval = integer(parser, "interval", 100);
        autoStart = bool(parser, "autoStart");
    }

    @Override
    boolean readChild(XmlPullParser parser, File folder) throws XmlPullParserException, IOException {
        if (!"frame".equals(parser.getName())) return false;
        frames.add(uri(parser, folder, "src"));
        // Consumes up to the frame's end tag, where readChild must leave the parser before it
        // returns true.
        skip(parser);
        return true;
    }
}

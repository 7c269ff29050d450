/*
 * Reads an overlay with several states. The initial index, autoStart and the slideshow interval
 * come from attributes. Each state child becomes a State that holds the overlays nested in it,
 * parsed by Overlay.read with the same folder.
 */
package com.jalrevex.elviajero2016android.foliomodel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Attributes: state (initial index), autoStart (plays the slideshow), interval (ms between states).
 * Children: {@code <state>} elements, each holding the overlay elements it shows (bounds relative
 * to this overlay).
 */
public class MultiStateOverlay extends Overlay {
    public static class State {
        public final List<Overlay> overlays = new ArrayList<Overlay>();
    }

    public final List<State> states = new ArrayList<State>();
    public int initialState;
    public boolean autoStart;
    public int slideshowInterval;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        initialState = integer(parser, "state", 0);
        autoStart = bool(parser, "autoStart");
        // 1000 ms between states when interval is absent; the initial state defaults to index 0.
        slideshowInterval = integer(parser, "interval", 1000);
    }

    @Override
    boolean readChild(XmlPullParser parser, File folder) throws XmlPullParserException, IOException {
        if (!"state".equals(parser.getName())) return false;
        State state = new State();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            Overlay overlay = "overlay".equals(parser.getName()) ? read(parser, folder) : null;
            // An overlay of unknown type gives null, but Overlay.read has already moved onto its
            // end tag. The START_TAG check therefore skips only non-overlay elements; skipping
            // from an end tag would run past the end of this state.
            if (overlay != null) state.overlays.add(overlay);
            else if (parser.getEventType() == XmlPullParser.START_TAG) skip(parser);
        }
        states.add(state);
        return true;
    }
}

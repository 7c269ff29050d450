/*
 * Reads a button overlay. Its attributes give four state images, normal and down for each
 * orientation, each sized by the matching bounds. Each binding child gives one binding that pairs
 * an event type with the action nested in it.
 */
package com.jalrevex.elviajero2016android.foliomodel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Attributes: portraitNormal, landscapeNormal, portraitDown, landscapeDown (file names). Children:
 * {@code <binding event="click">} holding one action element.
 */
public class ButtonOverlay extends Overlay {
    public List<OnEventOverlayBinding> bindings = new ArrayList<OnEventOverlayBinding>();
    public Asset portraitNormalAsset;
    public Asset landscapeNormalAsset;
    public Asset portraitDownAsset;
    public Asset landscapeDownAsset;

    /**
     * Overlay.create passes null here; Overlay.read then sets id from the id attribute.
     */
    public ButtonOverlay(String id) {
        this.id = id;
    }

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        portraitNormalAsset = asset(parser, folder, "portraitNormal", portraitBounds);
        landscapeNormalAsset = asset(parser, folder, "landscapeNormal", landscapeBounds);
        portraitDownAsset = asset(parser, folder, "portraitDown", portraitBounds);
        landscapeDownAsset = asset(parser, folder, "landscapeDown", landscapeBounds);
    }

    @Override
    boolean readChild(XmlPullParser parser, File folder) throws XmlPullParserException, IOException {
        if (!"binding".equals(parser.getName())) return false;
        // event="click" becomes CLICK. Any other or missing value makes valueOf throw, and
        // readArticle reports that as a FolioReaderException.
        OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.valueOf(parser.getAttributeValue(null, "event").toUpperCase(Locale.US)));
        // Each nested action replaces the one before, so only the last action element is kept. The
        // loop ends on the binding's end tag, as readChild requires.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            binding.action = BaseOverlayAction.read(parser);
        }
        bindings.add(binding);
        return true;
    }
}

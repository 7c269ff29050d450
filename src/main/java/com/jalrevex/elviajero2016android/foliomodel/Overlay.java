package com.jalrevex.elviajero2016android.foliomodel;

import android.graphics.Rect;
import android.net.Uri;

import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;
import com.jalrevex.elviajero2016android.model.Orientation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Base overlay model. An article file holds each overlay as
 * {@code <overlay type="image" id="o1" portrait="x,y,w,h" landscape="x,y,w,h" description="...">};
 * the type is an OverlayType name in lower case, and each subclass reads its own attributes and
 * child elements. File names are resolved against the article folder.
 */
public class Overlay {
    public String id;
    public Rect portraitBounds;
    public Rect landscapeBounds;
    public String contentDescriptionForAutomation;

    /** Reads one overlay from its start tag up to its end tag; null for an unknown type. */
    public static Overlay read(XmlPullParser parser, File articleFolder) throws XmlPullParserException, IOException {
        Overlay overlay = create(parser.getAttributeValue(null, "type"));
        if (overlay != null) {
            overlay.id = parser.getAttributeValue(null, "id");
            overlay.portraitBounds = rect(parser.getAttributeValue(null, "portrait"));
            overlay.landscapeBounds = rect(parser.getAttributeValue(null, "landscape"));
            overlay.contentDescriptionForAutomation = parser.getAttributeValue(null, "description");
            overlay.readAttributes(parser, articleFolder);
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG && (overlay == null || !overlay.readChild(parser, articleFolder))) {
                skip(parser);
            }
        }
        return overlay;
    }

    private static Overlay create(String type) {
        OverlayType overlayType;
        try {
            overlayType = OverlayType.valueOf(String.valueOf(type).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
        switch (overlayType) {
            case IMAGE: return new ImageOverlay();
            case BUTTON: return new ButtonOverlay(null);
            case HYPERLINK: return new HyperlinkOverlay();
            case MULTISTATE: return new MultiStateOverlay();
            case WEBVIEW: return new WebviewOverlay();
            case VIDEO: return new VideoOverlay();
            case AUDIO: return new AudioOverlay();
            case SCROLLABLE_FRAME: return new ScrollableFrameOverlay();
            case IMAGE_SEQUENCE: return new ImageSequenceOverlay();
            default: return new ImagePanOverlay();
        }
    }

    void readAttributes(XmlPullParser parser, File folder) {
    }

    /** Reads a child element up to its end tag and returns true, or returns false to skip it. */
    boolean readChild(XmlPullParser parser, File folder) throws XmlPullParserException, IOException {
        return false;
    }

    public Rect getBounds(Orientation orientation) {
        return orientation == Orientation.PORTRAIT ? portraitBounds : landscapeBounds;
    }

    static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }

    static Rect rect(String value) {
        if (value == null) return null;
        String[] parts = value.split(",");
        int x = Integer.parseInt(parts[0].trim()), y = Integer.parseInt(parts[1].trim());
        return new Rect(x, y, x + Integer.parseInt(parts[2].trim()), y + Integer.parseInt(parts[3].trim()));
    }

    static boolean bool(XmlPullParser parser, String name) {
        return Boolean.parseBoolean(parser.getAttributeValue(null, name));
    }

    static int integer(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /** A value with a scheme is taken as it is; a plain file name is resolved against the folder. */
    static Uri uri(XmlPullParser parser, File folder, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) return null;
        Uri uri = Uri.parse(value);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(folder, value));
    }

    /**
     * The asset named by the attribute: a PDF file's page is given by the attribute name + "Page"
     * (default 0); other files are raster images sized to the given bounds.
     */
    static Asset asset(XmlPullParser parser, File folder, String name, Rect bounds) {
        Uri uri = uri(parser, folder, name);
        if (uri == null) return null;
        if (uri.getPath() != null && uri.getPath().toLowerCase(Locale.US).endsWith(".pdf")) return new PdfAsset(uri, integer(parser, name + "Page", 0));
        return new RasterAsset(uri, bounds == null ? new Dimension(0, 0) : new Dimension(bounds.width(), bounds.height()));
    }
}

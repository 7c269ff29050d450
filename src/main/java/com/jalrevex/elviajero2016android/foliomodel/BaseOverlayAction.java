/*
 * Parses one action element into the matching BaseOverlayAction subclass, recursing into group
 * children, so a binding's action tree mirrors the XML nesting. Every path leaves the parser on
 * the element's end tag.
 */
package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;

/**
 * Root of the overlay actions. Elements: {@code <group type="sequence|parallel" loop="n">actions</group>},
 * {@code <sleep ms="500" loop="n"/>}, {@code <link uri="..." confirm="true" inApp="false"/>} and
 * {@code <action target="overlayId" do="goToState|nextState|previousState|playSlideshow|play|pause|stop" state="n"/>}.
 */
public class BaseOverlayAction {

    /** Reads the action element at the parser up to its end tag; null for an unknown element. */
    static BaseOverlayAction read(XmlPullParser parser) throws XmlPullParserException, IOException {
        BaseOverlayAction action = null;
        String name = parser.getName();
        if ("group".equals(name)) {
            OverlayActionGroup group = new OverlayActionGroup();
            // The type is upper-cased before matching, so "sequence" gives SEQUENCE; loop defaults
            // to 1.
            group.type = OverlayActionGroup.Type.valueOf(parser.getAttributeValue(null, "type").toUpperCase(Locale.US));
            group.loopCount = Overlay.integer(parser, "loop", 1);
            // Children are read until nextTag reaches the group's end tag. That tag is then
            // current, so the group returns without the skip below, which would otherwise run past
            // it.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                BaseOverlayAction child = read(parser);
                if (child != null) group.actions.add(child);
            }
            return group;
        } else if ("sleep".equals(name)) {
            SleepOverlayAction sleep = new SleepOverlayAction();
            sleep.timeInMs = Overlay.integer(parser, "ms", 0);
            sleep.loopCount = Overlay.integer(parser, "loop", 1);
            action = sleep;
        } else if ("link".equals(name)) {
            action = new OpenLinkAction(Uri.parse(parser.getAttributeValue(null, "uri")), Overlay.bool(parser, "confirm"), Overlay.bool(parser, "inApp"));
        } else if ("action".equals(name)) {
            OverlayAction overlayAction = new OverlayAction();
            overlayAction.target = parser.getAttributeValue(null, "target");
            // Inserts an underscore between each lower-case and upper-case letter, then
            // upper-cases: "goToState" becomes "go_To_State" and then GO_TO_STATE; "playSlideshow"
            // becomes PLAY_SLIDESHOW.
            overlayAction.type = OverlayAction.Type.valueOf(parser.getAttributeValue(null, "do").replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US));
            overlayAction.stateIndex = Overlay.integer(parser, "state", 0);
            action = overlayAction;
        }
        // Moves from the start tag to the element's end tag, passing over any children. An unknown
        // element is consumed the same way, and null is returned.
        Overlay.skip(parser);
        return action;
    }
}

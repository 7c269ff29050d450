/*
 * Checks that Overlay.read, called with a pull parser sitting on an overlay start tag, returns
 * null for an overlay type it does not build, and that it still leaves the parser ready to read
 * the next overlay, whose bounds, binding and action group come from its attributes.
 */
package com.jalrevex.elviajero2016android.foliomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class OverlayReadTest {

    @Test
    public void unknownOverlayIsSkippedAndTheNextOneRead() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<article><overlay type='slider' id='x'><state><overlay type='image' id='in'/></state></overlay>"
                + "<overlay type='button' id='b' portrait='1,2,30,40'><binding event='click'><group type='parallel' loop='-1'>"
                + "<sleep ms='5'/><link uri='navto://a2' inApp='true'/><bogus/></group></binding></overlay></article>"));
        // The first nextTag moves to article and the second to the slider overlay, which is the
        // start tag read expects to be positioned on.
        parser.nextTag();
        parser.nextTag();
        assertNull(Overlay.read(parser, new File("/f")));
        // This single step reaches the button, so read skipped the slider's whole subtree,
        // including the image overlay nested in its state.
        parser.nextTag();
        ButtonOverlay button = (ButtonOverlay) Overlay.read(parser, new File("/f"));
        // The next tag is the closing article tag, so read consumed the whole button element,
        // including the unknown bogus child.
        assertEquals(XmlPullParser.END_TAG, parser.nextTag());
        // portrait='1,2,30,40' yields right 31, that is left 1 plus 30.
        assertEquals(31, button.portraitBounds.right);
        OverlayActionGroup group = (OverlayActionGroup) button.bindings.get(0).action;
        assertEquals(-1, group.loopCount);
        // The group has three children but only two actions, with the link second, so bogus adds
        // no action.
        assertEquals(2, group.actions.size());
        assertTrue(((OpenLinkAction) group.actions.get(1)).openInApp);
    }
}

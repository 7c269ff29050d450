package com.jalrevex.elviajero2016android.foliomodel;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/** Attributes: portraitAsset, landscapeAsset (image or PDF file names; portraitAssetPage and landscapeAssetPage give a PDF page), portraitThumbnail, landscapeThumbnail. */
public class ImageOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;
    public Asset portraitPdfThumbnail;
    public Asset landscapePdfThumbnail;

    @Override
    void readAttributes(XmlPullParser parser, File folder) {
        portraitAsset = asset(parser, folder, "portraitAsset", portraitBounds);
        landscapeAsset = asset(parser, folder, "landscapeAsset", landscapeBounds);
        portraitPdfThumbnail = asset(parser, folder, "portraitThumbnail", portraitBounds);
        landscapePdfThumbnail = asset(parser, folder, "landscapeThumbnail", landscapeBounds);
    }
}

/*
 * Renders pages of PDF files and caches one renderer per file in a map, so later pages of the same
 * file reuse the already opened document. Both methods synchronize on the manager, so rendering
 * and release never overlap.
 */
package com.jalrevex.elviajero2016android.pdf;

import android.graphics.Bitmap;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.stubs.PdfPageRenderer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Renders PDF pages, keeping each opened document until release().
 */
@Singleton
public class PdfManager {
    private final Map<File, PdfPageRenderer> _documents = new HashMap<>();

    @Inject
    public PdfManager() {
    }

    /** @return the page at the given size, or null if it cannot be rendered */
    public synchronized Bitmap renderPage(File file, int page, int width, int height) {
        try {
            // File keys compare by path, so the same path finds the same cached renderer.
            PdfPageRenderer document = _documents.get(file);
            if (document == null) {
                document = new PdfPageRenderer(file);
                _documents.put(file, document);
            }
            return document.renderPage(page, width, height);
        } catch (IOException e) {
            // An IOException from opening or rendering is logged and gives null. A failed open is
            // not cached, so the next call tries to open the file again.
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Cannot open %s", file);
            return null;
        }
    }

    public synchronized void release() {
        // Drops every cached renderer; the next render of any file opens it anew.
        _documents.clear();
    }
}

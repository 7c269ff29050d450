// STAND-IN for a PDF rendering engine (no PDF renderer is rebuilt here): it counts the pages of a
// PDF file and draws each page as a plain solid white page of the requested size.
package com.jalrevex.elviajero2016android.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfPageRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private final int _pageCount;

    /**
     * @throws IOException when the file cannot be read or is not a PDF file
     */
    public PdfPageRenderer(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("Not a PDF file: " + file);
        }
        int count = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) count++;
        _pageCount = count;
    }

    /** @return the page, or null when there is no such page */
    public Bitmap renderPage(int page, int width, int height) {
        if (page < 0 || page >= _pageCount) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}

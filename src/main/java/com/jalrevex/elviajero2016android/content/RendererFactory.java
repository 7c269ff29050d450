package com.jalrevex.elviajero2016android.content;

import android.graphics.Bitmap;

import com.jalrevex.elviajero2016android.foliomodel.Asset;
import com.jalrevex.elviajero2016android.foliomodel.Dimension;
import com.jalrevex.elviajero2016android.foliomodel.PdfAsset;
import com.jalrevex.elviajero2016android.foliomodel.RasterAsset;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.pdf.PdfManager;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the renderers that draw assets: raster files decode at the requested size, PDF pages
 * render through the PdfManager.
 */
@Singleton
public class RendererFactory {

    /** Draws an asset at a size; null if it cannot. */
    public interface Renderer {
        Bitmap render(int width, int height);
    }

    private final BitmapFactory _bitmapFactory;
    private final PdfManager _pdfManager;

    @Inject
    public RendererFactory(BitmapFactory bitmapFactory, PdfManager pdfManager) {
        _bitmapFactory = bitmapFactory;
        _pdfManager = pdfManager;
    }

    public Renderer rendererForAsset(Article article, Asset asset) {
        if (asset instanceof PdfAsset) {
            return rendererForPdfAsset(article, (PdfAsset) asset, false, false);
        }
        final File file = new File(asset.uri.getPath());
        // A raster asset with its own size (a button state sized from its bounds) decodes at that size.
        final Dimension size = asset instanceof RasterAsset ? ((RasterAsset) asset).dimension : null;
        return new Renderer() {
            @Override
            public Bitmap render(int width, int height) {
                return size == null ? _bitmapFactory.decodeFile(file, width, height) : _bitmapFactory.decodeFile(file, size.width, size.height);
            }
        };
    }

    /**
     * @param forOverlay true for a PDF overlay, false for a PDF tile
     * @param viewport true for the viewport layer, drawn at twice the size so it stays sharp
     */
    public Renderer rendererForPdfAsset(Article article, final PdfAsset asset, boolean forOverlay, boolean viewport) {
        final File file = new File(asset.uri.getPath());
        final int scale = viewport ? 2 : 1;
        return new Renderer() {
            @Override
            public Bitmap render(int width, int height) {
                return _pdfManager.renderPage(file, asset.page, width * scale, height * scale);
            }
        };
    }

    public void releaseResources() {
        _pdfManager.release();
    }
}

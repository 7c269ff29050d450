/*
 * Turns a Tile into displayable IContent, choosing a builder from the runtime type of the tile's
 * content asset. Raster and PDF content are wrapped in a CrossfadeView, and a raster browse
 * thumbnail, when present, becomes its background layer. HTML content becomes an HtmlAssetView
 * with no background. All seven collaborators arrive through field injection after the empty
 * constructor has run, so calling contentForTile on an instance that has not been injected fails
 * with a NullPointerException.
 */
package com.jalrevex.elviajero2016android.content;

import android.content.Context;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.foliomodel.HtmlAsset;
import com.jalrevex.elviajero2016android.foliomodel.PdfAsset;
import com.jalrevex.elviajero2016android.foliomodel.RasterAsset;
import com.jalrevex.elviajero2016android.foliomodel.Tile;
import com.jalrevex.elviajero2016android.folioview.controller.FolioViewUtils;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.pdf.PdfManager;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for {@link IContent} objects.
 */
@Singleton
public class ContentFactory {

    /**
     * Package-private so that ContentFactory$$InjectAdapter.injectMembers can assign them
     * directly; all of them are null until that happens.
     */
    @Inject RendererFactory  _rendererFactory;
    @Inject FolioViewUtils   _folioViewUtils;
    @Inject BitmapFactory    _bitmapFactory;
    @Inject PdfManager       _pdfManager;
    @Inject FolioViewModel   _folioViewModel;
    @Inject SignalFactory    _signalFactory;
    @Inject ActivityLifecycleService _activityLifecycleService;

    @Inject
    public ContentFactory() {
    }

    /**
     * Creates a new {@link IContent} instance for a given {@link Tile}.
     * @param article the article which this tile belongs to.
     * @param tile the tile to construct content for.
     * @param context an android Context instance.
     * @return a newly constructed {@link IContent} instance.
     */
    public IContent contentForTile(Article article, Tile tile, Context context) {
        // Stays null when tile is null, or when its content is none of the three handled asset
        // types, so callers must handle a null result.
        IContent container = null;
        if (null != tile) {
            // Only a RasterAsset thumbnail counts. For example, a tile with PdfAsset content and a
            // thumbnail of another type still gets a CrossfadeView, but one with a null
            // background.
            RasterAsset screenSizedBackground = tile.browseThumbnail instanceof RasterAsset
                    ? (RasterAsset) tile.browseThumbnail
                    : null;
            // The instanceof checks run in order and the first match wins, so content of any other
            // type falls through with no view built.
            if (tile.content instanceof RasterAsset) {
                container = contentForRasterAsset(article, (RasterAsset) tile.content, screenSizedBackground, context);
            } else if (tile.content instanceof PdfAsset) {
                container = contentForPdfAsset(article, (PdfAsset) tile.content, screenSizedBackground, context);
            } else if(tile.content instanceof HtmlAsset){
                container = contentForHtmlAsset(article, (HtmlAsset) tile.content, screenSizedBackground, context);
            }
        }
        return container;
    }

    private CrossfadeView contentForRasterAsset(Article article,
                                        RasterAsset rasterAsset,
                                        RasterAsset screenSizedBackground,
                                        Context context) {
        // Renders the thumbnail at TILE_BACKGROUND priority so it can appear while the full-size
        // foreground asset is still loading.
        AssetView background = screenSizedBackground == null ? null : new AssetView(
                context,
                screenSizedBackground,
                _rendererFactory.rendererForAsset(article, screenSizedBackground),
                LoadPriority.ContentType.TILE_BACKGROUND,
                _signalFactory);
        AssetView asset      = new AssetView(
                context,
                rasterAsset,
                _rendererFactory.rendererForAsset(article, rasterAsset),
                LoadPriority.ContentType.TILE_FOREGROUND,
                _signalFactory);
        // Passes null for the third slot, so raster tiles have only a background and a foreground
        // and no viewport layer.
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, background, asset, null, _signalFactory, -1);
    }

    private CrossfadeView contentForPdfAsset(Article article,
                                                 PdfAsset pdfAsset,
                                                 RasterAsset screenSizedBackground,
                                                 Context context) {
        // Dereferences pdfAsset.uri unconditionally, so a PDF asset with a null uri throws here,
        // before any view is built.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", pdfAsset.uri.toString(), screenSizedBackground == null ? null : screenSizedBackground.uri);

        // As for raster tiles, no raster thumbnail means a null background.
        AssetView background = screenSizedBackground == null ? null : new AssetView(context,
                screenSizedBackground,
                _rendererFactory.rendererForAsset(article, screenSizedBackground),
                LoadPriority.ContentType.TILE_BACKGROUND,
                _signalFactory);
        // Builds one renderer for the whole page, shown at TILE_FOREGROUND priority.
        AssetView fullscreen = new AssetView(context,
                pdfAsset,
                _rendererFactory.rendererForPdfAsset(article, pdfAsset, false, false),
                LoadPriority.ContentType.TILE_FOREGROUND,
                _signalFactory);
        // Uses the same PDF asset as the layer above, but its renderer differs only in the last
        // flag (true) and it loads at TILE_VIEWPORT priority.
        AssetView viewport = new AssetView(context,
                pdfAsset,
                _rendererFactory.rendererForPdfAsset(article, pdfAsset, false, true),
                LoadPriority.ContentType.TILE_VIEWPORT,
                _signalFactory);

        // Stacks background, full-page and viewport layers in that order. Only the background may
        // be null.
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, background, fullscreen, viewport, _signalFactory, -1);
    }

    private IContent contentForHtmlAsset(Article article,
                                            HtmlAsset htmlAsset,
                                            RasterAsset screenSizedBackground,
                                            Context context) {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");

        // Skips both the renderer factory and the background thumbnail; the view gets its anchor
        // from getAndResetNamedAnchor and its trust setting from the article.
        return  new HtmlAssetView(context,
                htmlAsset,
                LoadPriority.ContentType.TILE_FOREGROUND,
                article.getAndResetNamedAnchor(),
                article.isTrustedContent(),
                _signalFactory,
                _activityLifecycleService);
    }
}

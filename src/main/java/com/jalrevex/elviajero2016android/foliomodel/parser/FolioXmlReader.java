/*
 * Turns a folio folder's XML into the model in two steps. readTopLevelFolioXml builds the Folio
 * and its Article list from the folio element. readArticle then fills one Article with tiles and
 * overlays from the Article.xml in its folder. Both use a parser that open places on the root
 * start tag, wrap any failure in FolioReaderException and close the stream in finally.
 */
package com.jalrevex.elviajero2016android.foliomodel.parser;

import android.net.Uri;
import android.util.Xml;

import com.jalrevex.elviajero2016android.foliomodel.Asset;
import com.jalrevex.elviajero2016android.foliomodel.HtmlAsset;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.PdfAsset;
import com.jalrevex.elviajero2016android.foliomodel.RasterAsset;
import com.jalrevex.elviajero2016android.foliomodel.SupportedOrientations;
import com.jalrevex.elviajero2016android.foliomodel.Tile;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.FolioFactory;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ModificationKey;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the folio files: Folio.xml (the folio and its articles) and each article's Article.xml
 * (its tiles and overlays).
 */
@Singleton
public class FolioXmlReader {
    private final FolioFactory _folioFactory;
    private final SignalFactory _signalFactory;

    @Inject
    public FolioXmlReader(FolioFactory folioFactory, SignalFactory signalFactory) {
        _folioFactory = folioFactory;
        _signalFactory = signalFactory;
    }

    /**
     * The stream is closed here whether reading succeeds or fails, so the caller cannot read from
     * it afterwards.
     */
    public Folio readTopLevelFolioXml(InputStream stream, Uri folderUri) throws FolioReaderException {
        try {
            XmlPullParser parser = open(stream);
            parser.require(XmlPullParser.START_TAG, null, "folio");
            ModificationKey key = new ModificationKey();
            Folio folio = _folioFactory.createFolio(key, parser.getAttributeValue(null, "id"));
            // Only the path of folderUri is used; its scheme is ignored.
            File root = new File(folderUri.getPath());
            folio.setTitle(key, parser.getAttributeValue(null, "title"));
            // version is 0 when absent; a non-numeric value throws and fails the whole read.
            folio.setVersion(key, Integer.parseInt(attr(parser, "version", "0")));
            folio.setRoot(key, root);
            folio.setSupportedOrientations(key, orientations(parser.getAttributeValue(null, "orientation")));
            // True only for the exact value "right"; any other value, or none, gives false.
            folio.setRightBinding(key, "right".equals(parser.getAttributeValue(null, "binding")));
            List<Article> articles = new ArrayList<>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // Every child of folio must be an article; any other element makes require throw.
                parser.require(XmlPullParser.START_TAG, null, "article");
                // Article folders are relative to the folio root, and trusted is false unless the
                // attribute is true.
                articles.add(new Article(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "title"),
                        new File(root, parser.getAttributeValue(null, "folder")),
                        Boolean.parseBoolean(parser.getAttributeValue(null, "trusted")), _signalFactory));
                // Moves onto the article's end tag, so an article is read as an element without
                // children. The loop's nextTag then reaches the next article or the folio's end
                // tag.
                parser.nextTag();
            }
            folio.setArticles(key, articles);
            return folio;
        } catch (Exception e) {
            // Any exception, whether from parsing, a number or a null, becomes a
            // FolioReaderException that names the folder.
            throw new FolioReaderException("Cannot read the folio manifest in " + folderUri, e);
        } finally {
            close(stream);
        }
    }

    /**
     * Reads the article's Article.xml into its tiles and overlays.
     */
    public void readArticle(Article article) throws FolioReaderException {
        File file = new File(article.getFolder(), "Article.xml");
        InputStream stream = null;
        try {
            // stream stays null if the file cannot be opened, and close allows for that.
            stream = new FileInputStream(file);
            XmlPullParser parser = open(stream);
            parser.require(XmlPullParser.START_TAG, null, "article");
            List<Tile> tiles = new ArrayList<>();
            List<Overlay> overlays = new ArrayList<>();
            // Each branch must leave the parser on the end tag of the element it handled, so that
            // nextTag finds the next sibling or the article's end tag.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("tile".equals(parser.getName())) {
                    // The thumbnail is optional; when it is absent the tile's browseThumbnail is
                    // null.
                    tiles.add(new Tile(tileAsset(parser, article.getFolder()), raster(parser.getAttributeValue(null, "thumbnail"), article.getFolder())));
                    // Tiles are read as empty elements; this moves onto the tile's end tag.
                    parser.nextTag();
                } else if ("overlay".equals(parser.getName())) {
                    // Overlay.read consumes everything through the overlay's end tag itself. An
                    // unknown type returns null and is dropped.
                    Overlay overlay = Overlay.read(parser, article.getFolder());
                    if (overlay != null) overlays.add(overlay);
                } else {
                    skip(parser);
                }
            }
            // Reached only after the whole file has parsed, so a failure never passes partial
            // content to the article.
            article.setContent(tiles, overlays);
        } catch (Exception e) {
            throw new FolioReaderException("Cannot read " + file, e);
        } finally {
            close(stream);
        }
    }

    /**
     * A null encoding lets the parser detect it from the document. nextTag skips the prolog and
     * whitespace to the root start tag, which both readers then check with require.
     */
    private static XmlPullParser open(InputStream stream) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        parser.nextTag();
        return parser;
    }

    private static Asset tileAsset(XmlPullParser parser, File folder) {
        // src is always resolved as a file name in the article folder; unlike overlay attributes,
        // a value with a scheme is not kept as it is.
        Uri uri = Uri.fromFile(new File(folder, parser.getAttributeValue(null, "src")));
        String type = parser.getAttributeValue(null, "type");
        if ("pdf".equals(type)) {
            return new PdfAsset(uri, Integer.parseInt(attr(parser, "page", "0")));
        }
        // pdf takes its page from the page attribute (default 0). html gives an HtmlAsset, and any
        // other type, or none, gives a RasterAsset with a null dimension.
        return "html".equals(type) ? new HtmlAsset(uri) : new RasterAsset(uri, null);
    }

    private static RasterAsset raster(String name, File folder) {
        // A missing thumbnail attribute gives null rather than an asset.
        return name == null ? null : new RasterAsset(Uri.fromFile(new File(folder, name)), null);
    }

    /**
     * The match is exact and case-sensitive: "portrait" gives PORTRAIT_ONLY, but "Portrait" or a
     * missing attribute gives NONE.
     */
    private static SupportedOrientations orientations(String value) {
        if ("portrait".equals(value)) return SupportedOrientations.PORTRAIT_ONLY;
        if ("landscape".equals(value)) return SupportedOrientations.LANDSCAPE_ONLY;
        return "both".equals(value) ? SupportedOrientations.BOTH : SupportedOrientations.NONE;
    }

    /**
     * fallback is used only when the attribute is absent.
     */
    private static String attr(XmlPullParser parser, String name, String fallback) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? fallback : value;
    }

    /**
     * Called on a start tag; it counts depth so nested elements are passed over. For an element x
     * holding one empty element y, depth goes 2, 1, 0, and it stops on x's end tag.
     */
    private static void skip(XmlPullParser parser) throws Exception {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }

    /**
     * Accepts null and swallows errors from close, so the finally blocks never replace the
     * exception already being thrown.
     */
    private static void close(InputStream stream) {
        try {
            if (stream != null) stream.close();
        } catch (Exception ignored) {
            // nothing left to read
        }
    }
}

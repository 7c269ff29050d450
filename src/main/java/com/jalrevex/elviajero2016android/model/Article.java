/*
 * Holds one folio article. The id, title, folder and trust flag are fixed at construction. Tiles
 * and overlays arrive later through setContent, which marks the article parsed and dispatches the
 * parsed signal with the article itself; until then both lists are empty lists. It also keeps a
 * state object for each overlay, keyed by overlay id, and a one-shot named anchor.
 */
package com.jalrevex.elviajero2016android.model;

import com.jalrevex.elviajero2016android.content.overlays.IOverlayDataStore;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.Tile;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An article of a folio. Folio.xml gives its id, title and folder; its tiles and overlays come
 * later from its own Article.xml (FolioParse), which dispatches the parsed signal.
 */
public class Article implements IOverlayDataStore {
    private final String _id;
    private final String _title;
    private final File _folder;
    private final boolean _trustedContent;
    private final SignalFactory.SignalImpl<Article> _parsedSignal;
    private final Map<String, Object> _overlayStates = new HashMap<>();
    /**
     * Volatile so that a thread reading the tiles sees the list reference another thread set in
     * setContent; the list starts empty, never null.
     */
    private volatile List<Tile> _tiles = Collections.emptyList();
    private volatile List<Overlay> _overlays = Collections.emptyList();
    /**
     * Written after both lists in setContent, so a reader that sees true here also sees both new
     * lists.
     */
    private volatile boolean _parsed;
    private String _namedAnchor;

    public Article(String id, String title, File folder, boolean trustedContent, SignalFactory signalFactory) {
        _id = id;
        _title = title;
        _folder = folder;
        _trustedContent = trustedContent;
        _parsedSignal = signalFactory.createSignal();
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public File getFolder() {
        return _folder;
    }

    public String getLocalStorageId() {
        // The folder's last path element; for example, a folder /data/folios/abc/art1 gives
        // "art1".
        return _folder.getName();
    }

    public boolean isTrustedContent() {
        return _trustedContent;
    }

    public List<Tile> getTiles() {
        return _tiles;
    }

    public List<Overlay> getOverlays() {
        return _overlays;
    }

    public boolean isParsed() {
        return _parsed;
    }

    public Signal<Article> getParsedSignal() {
        return _parsedSignal;
    }

    /**
     * The fields are set before the dispatch, so listeners that call getTiles or isParsed get the
     * new content. A second call replaces the lists and dispatches again.
     */
    public void setContent(List<Tile> tiles, List<Overlay> overlays) {
        _tiles = tiles;
        _overlays = overlays;
        _parsed = true;
        _parsedSignal.dispatch(this);
    }

    /** The anchor an HTML page of this article scrolls to when it is next built. */
    public void setNamedAnchor(String anchor) {
        _namedAnchor = anchor;
    }

    /**
     * The anchor is handed out once: a second call before the next setNamedAnchor returns null.
     */
    public String getAndResetNamedAnchor() {
        String anchor = _namedAnchor;
        _namedAnchor = null;
        return anchor;
    }

    @Override
    public Object getOverlayState(String overlayId) {
        // Null for an overlay that has no stored state.
        return _overlayStates.get(overlayId);
    }

    @Override
    public void setOverlayState(String overlayId, Object state) {
        _overlayStates.put(overlayId, state);
    }
}

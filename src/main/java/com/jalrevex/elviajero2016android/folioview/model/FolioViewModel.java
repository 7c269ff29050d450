/*
 * Holds the reader's shared state as a singleton: the current folio, an orientation set from
 * outside, and a cache of view models for overlays. Changing the folio empties the cache and
 * dispatches the old and new folio, and setting the same folio again does nothing. Only video
 * overlays get a view model; it is made on the first request and then reused while the folio stays
 * current.
 */
package com.jalrevex.elviajero2016android.folioview.model;

import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.SupportedOrientations;
import com.jalrevex.elviajero2016android.foliomodel.VideoOverlay;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.ChangeSignalMessage;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader's state: the folio being read, the orientation it is shown in, and the view models of
 * its overlays.
 */
@Singleton
public class FolioViewModel {
    private final SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal;
    private final Map<Overlay, Object> _overlayViewModels = new HashMap<>();
    private Folio _currentFolio;
    /**
     * Null until set; FolioViewController.build reads it to get each overlay's bounds.
     */
    private Orientation _currentOrientation;

    @Inject
    public FolioViewModel(SignalFactory signalFactory) {
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    public Folio getCurrentFolio() {
        return _currentFolio;
    }

    public void setCurrentFolio(Folio folio) {
        Folio old = _currentFolio;
        // Folios are compared by identity. The cache is emptied before the dispatch, so listeners
        // already see an empty cache.
        if (old != folio) {
            _currentFolio = folio;
            _overlayViewModels.clear();
            _currentFolioChangedSignal.dispatch(new ChangeSignalMessage<>(old, folio));
        }
    }

    public Signal<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
        return _currentFolioChangedSignal;
    }

    public Orientation getCurrentOrientation() {
        return _currentOrientation;
    }

    public void setCurrentOrientation(Orientation orientation) {
        _currentOrientation = orientation;
    }

    /** The orientations the current folio can be shown in; NONE without a folio. */
    public SupportedOrientations getOrientationToRequest() {
        SupportedOrientations orientations = _currentFolio == null ? null : _currentFolio.getSupportedOrientations();
        return orientations == null ? SupportedOrientations.NONE : orientations;
    }

    /** The view model of an overlay (one per overlay, kept while the folio is current), or null. */
    public Object getOverlay(Overlay overlay, Article article) {
        // Other overlays get null and nothing is cached for them. The cache key is the overlay
        // alone, so the article from the first request is the one used.
        if (!(overlay instanceof VideoOverlay)) return null;
        Object viewModel = _overlayViewModels.get(overlay);
        if (viewModel == null) {
            viewModel = new VideoOverlayViewModel((VideoOverlay) overlay, article);
            _overlayViewModels.put(overlay, viewModel);
        }
        return viewModel;
    }
}

/*
 * Keeps a title-sorted snapshot of LibraryModel's folios for the library screen. The constructor
 * subscribes to the folio map's add and remove signals and builds the first snapshot. Each rebuild
 * copies the map's values, sorts them, swaps in an unmodifiable list under the object's lock and
 * dispatches the changed signal with null, so readers get a whole list, never one half-built.
 */
package com.jalrevex.elviajero2016android.library.model;

import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.signal.collection.SignalingMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The library screen's folios: the LibraryModel's folios sorted by title, recomputed when folios come or go. */
@Singleton
public class LibraryViewModel {
    private static final Comparator<Folio> BY_TITLE = new Comparator<Folio>() {
        @Override
        public int compare(Folio a, Folio b) {
            // String.valueOf turns a null title into "null", so it sorts as that text instead of
            // throwing.
            final int byTitle = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getTitle()), String.valueOf(b.getTitle()));
            // Equal titles fall back to id for a fixed order; two folios titled "Spring" with ids
            // "a2" and "a1" sort "a1" first.
            return byTitle != 0 ? byTitle : a.getId().compareTo(b.getId());
        }
    };

    private final LibraryModel _libraryModel;
    private final SignalFactory.SignalImpl<Void> _changedSignal;
    private List<Folio> _displayableFolios = Collections.emptyList();

    /**
     * Only adds and removes trigger a rebuild; a renamed folio keeps its place until the next one.
     */
    private final Signal.Handler<List<Folio>> _foliosChangedHandler = new Signal.Handler<List<Folio>>() {
        @Override
        public void onDispatch(List<Folio> folios) {
            updateDisplayableFolios();
        }
    };

    @Inject
    public LibraryViewModel(LibraryModel libraryModel, SignalFactory signalFactory) {
        _libraryModel = libraryModel;
        _changedSignal = signalFactory.createSignal();
        final SignalingMap<String, Folio> folios = libraryModel.getFolios();
        folios.getAddSignal().add(_foliosChangedHandler);
        folios.getRemoveSignal().add(_foliosChangedHandler);
        updateDisplayableFolios();
    }

    public synchronized List<Folio> getDisplayableFolios() {
        return _displayableFolios;
    }

    public Signal<Void> getChangedSignal() {
        return _changedSignal;
    }

    public void updateDisplayableFolios() {
        final List<Folio> folios = new ArrayList<Folio>(_libraryModel.getFolios().values());
        Collections.sort(folios, BY_TITLE);
        // Only the swap is locked; sorting runs outside, so two concurrent rebuilds may land in
        // either order.
        synchronized (this) {
            _displayableFolios = Collections.unmodifiableList(folios);
        }
        // Dispatched after the swap, so handlers calling getDisplayableFolios see the new list.
        _changedSignal.dispatch(null);
    }
}

/*
 * Reconciles the LibraryModel with the server catalog under the operation key. Every known folio
 * starts in a gone copy of the model's map; each catalog entry takes its folio out or creates a
 * new one, then updates it and marks it to persist. Leftovers that are not installed are removed,
 * the library is persisted, and only then are removed folios unpersisted.
 */
package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.distribution.DistributionService;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.FolioFactory;
import com.jalrevex.elviajero2016android.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Brings the library in line with the distribution server's catalog: adds new folios, updates known
 * ones, removes those gone from the catalog (installed ones stay), records the server's
 * last-modified date and persists the library.
 */
public class LibraryUpdate extends Operation<Void> {
    @Inject DistributionService _distributionService;
    @Inject FolioFactory _folioFactory;
    private LibraryModel _libraryModel;

    @Inject
    LibraryUpdate() {
        super(true);
    }

    void init(LibraryModel libraryModel) {
        _libraryModel = libraryModel;
        setOwner(libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        final DistributionService.Catalog catalog = _distributionService.getCatalog();
        // A cancel after the fetch leaves the library untouched.
        if (isCancelled()) return;
        // A copy, so taking entries out leaves the model's own map unchanged.
        final Map<String, Folio> gone = new HashMap<String, Folio>(_libraryModel.getFolios());
        final List<Folio> added = new ArrayList<Folio>();
        for (FolioDescriptor descriptor : catalog.folios) {
            // Example: model holds A and B, catalog lists B and C: B is updated, C is created and
            // added, A stays in gone.
            Folio folio = gone.remove(descriptor.id);
            if (folio == null) {
                folio = _folioFactory.createFolio(_key, descriptor.id);
                added.add(folio);
            }
            folio.updateWith(_key, descriptor);
            folio.setShouldPersist(_key, true);
        }
        final List<Folio> removed = new ArrayList<Folio>();
        for (Folio folio : gone.values()) {
            // Installed folios missing from the catalog stay in the library with their content.
            if (!folio.isInstalled()) removed.add(folio);
        }
        _libraryModel.addFolios(_key, added);
        _libraryModel.removeFolios(_key, removed);
        _libraryModel.setServerLastModifiedDate(_key, catalog.lastModified);
        _libraryModel.persist();
        // Removed folios are unpersisted only after the library has been saved without them.
        for (Folio folio : removed) {
            folio.unpersist();
        }
    }
}

package com.jalrevex.elviajero2016android.model;

import com.jalrevex.elviajero2016android.utils.ModificationKey;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioFactory {
    @Inject
    public FolioFactory() {
    }

    /** A new, unpersisted folio whose own key is the given one. */
    public Folio createFolio(ModificationKey key, String id) {
        return new Folio(key, id);
    }
}

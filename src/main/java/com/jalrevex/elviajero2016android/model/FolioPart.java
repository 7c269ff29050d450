package com.jalrevex.elviajero2016android.model;

import com.jalrevex.elviajero2016android.utils.ModificationKey;

/** A part of a folio; it takes its folio's key. */
public class FolioPart {
    private final Folio _folio;
    private boolean _installed;

    public FolioPart(Folio folio) {
        _folio = folio;
    }

    public void setInstalled(ModificationKey key, boolean installed) {
        _folio.checkKey(key);
        _installed = installed;
    }
}

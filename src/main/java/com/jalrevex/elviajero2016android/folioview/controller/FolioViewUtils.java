package com.jalrevex.elviajero2016android.folioview.controller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared helper of the folio view factories.
 */
@Singleton
public class FolioViewUtils {
    @Inject
    public FolioViewUtils() {
    }
}

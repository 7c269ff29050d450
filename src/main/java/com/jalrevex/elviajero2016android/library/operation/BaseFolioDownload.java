package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.entitlement.exceptions.EntitlementException;
import com.jalrevex.elviajero2016android.model.Folio;
import com.google.common.base.Strings;

/**
 * A download of one folio, owned by that folio (whose key it receives). A paid folio that carries no
 * entitlement is refused before anything is fetched. The folio is marked downloading meanwhile.
 */
public abstract class BaseFolioDownload extends Operation<Void> {
    protected Folio _folio;

    BaseFolioDownload() {
        super(true);
    }

    void init(Folio folio) {
        _folio = folio;
        setOwner(folio);
    }

    @Override
    protected final void doWork() throws Throwable {
        if (!_folio.isFree() && Strings.isNullOrEmpty(_folio.getEntitlementType()))
            throw new EntitlementException("Folio " + _folio.getId() + " is not free and not entitled");
        _folio.setDownloading(_key, true);
        try {
            download();
        } finally {
            _folio.setDownloading(_key, false);
        }
    }

    protected abstract void download() throws Throwable;
}

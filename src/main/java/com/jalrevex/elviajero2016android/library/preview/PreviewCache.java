package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.image.RefCountedBitmap;
import com.jalrevex.elviajero2016android.model.Folio;

import java.util.List;

/** A preview source that keeps the previews handed to it. */
public interface PreviewCache extends PreviewProvider {
    /** Keeps only the previews of the given folios; an empty list evicts everything. */
    void trimCache(List<Folio> folios) throws InterruptedException;

    void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor);

    boolean contains(PreviewDescriptor descriptor);
}

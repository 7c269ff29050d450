/*
 * Maps each descriptor to a RefCountedBitmap and holds one reference for every stored bitmap.
 * getPreview adds a reference for the caller to release. Keys match by PreviewDescriptor equality:
 * folio id, orientation and width. There is no size limit; trimCache is the only eviction.
 */
package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.image.RefCountedBitmap;
import com.jalrevex.elviajero2016android.model.Folio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keeps previews in memory, holding a reference to each. */
public class MemoryPreviewCache implements PreviewCache {
    private final Map<PreviewDescriptor, RefCountedBitmap> _previews = new HashMap<PreviewDescriptor, RefCountedBitmap>();

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
        RefCountedBitmap bitmap = _previews.get(descriptor);
        if (bitmap != null) {
            // This reference belongs to the caller, per the PreviewProvider contract.
            bitmap.retain();
        }
        return bitmap;
    }

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
        // Retaining before the put matters when the same bitmap is already stored: the count rises
        // by one and the old release lowers it by one, so it never reaches zero.
        bitmap.retain();
        RefCountedBitmap old = _previews.put(descriptor, bitmap);
        if (old != null) {
            old.release();
        }
    }

    @Override
    public synchronized boolean contains(PreviewDescriptor descriptor) {
        return _previews.containsKey(descriptor);
    }

    @Override
    public synchronized void trimCache(List<Folio> folios) {
        Set<String> kept = new HashSet<String>();
        // Unlike the disk cache, this iterates the list without locking it.
        for (Folio folio : folios) {
            kept.add(folio.getId());
        }
        for (Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> it = _previews.entrySet().iterator(); it.hasNext();) {
            Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = it.next();
            if (!kept.contains(entry.getKey().folio.getId())) {
                // The cache's reference is released before the entry is dropped.
                entry.getValue().release();
                it.remove();
            }
        }
    }
}

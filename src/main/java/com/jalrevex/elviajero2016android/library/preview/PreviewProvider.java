package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.image.RefCountedBitmap;

import java.io.IOException;

/** A source of previews. */
public interface PreviewProvider {
    /** @return the preview with a reference that the caller releases, or null if this source has none */
    RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws IOException;
}

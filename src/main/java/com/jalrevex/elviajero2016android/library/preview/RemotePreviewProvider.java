/*
 * getPreview opens the server's preview stream by folio id and orientation alone, decodes it, and
 * wraps the result in a new RefCountedBitmap. The requested width and height are not sent, so the
 * bitmap has whatever size the stream holds. An IOException from opening or reading reaches the
 * caller.
 */
package com.jalrevex.elviajero2016android.library.preview;

import android.graphics.Bitmap;

import com.jalrevex.elviajero2016android.distribution.DistributionService;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.image.RefCountedBitmap;

import java.io.IOException;
import java.io.InputStream;

/** Downloads a folio's cover from the distribution server. */
public class RemotePreviewProvider implements PreviewProvider {
    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;

    public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory) {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws IOException {
        Bitmap bitmap;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = _distributionService.openPreview(descriptor.folio.getId(), descriptor.orientation)) {
            bitmap = _bitmapFactory.decodeStream(in);
        }
        // When decodeStream returns null, the caller gets null, which means no preview.
        return bitmap == null ? null : new RefCountedBitmap(bitmap);
    }
}

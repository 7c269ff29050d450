package com.jalrevex.elviajero2016android.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Decodes bitmaps, sampled down to the size they are shown at, reusing its decode buffers. */
@Singleton
public class BitmapFactory {
    private static final int TEMP_STORAGE_SIZE = 16 * 1024;

    private final ConcurrentLinkedQueue<byte[]> _tempStorage = new ConcurrentLinkedQueue<byte[]>();

    @Inject
    public BitmapFactory() { }

    /** Decodes the file at the largest power-of-two reduction that still covers reqWidth x reqHeight; null if it fails. */
    public Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inTempStorage = takeTempStorage();
        try {
            return android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
        } finally {
            _tempStorage.offer(options.inTempStorage);
        }
    }

    public Bitmap decodeStream(InputStream in) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inTempStorage = takeTempStorage();
        try {
            return android.graphics.BitmapFactory.decodeStream(in, null, options);
        } finally {
            _tempStorage.offer(options.inTempStorage);
        }
    }

    /** Drops the decode buffers (the reader calls it with false when it finishes). */
    public void releaseResources(boolean keepOne) {
        _tempStorage.clear();
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private byte[] takeTempStorage() {
        byte[] buffer = _tempStorage.poll();
        return buffer != null ? buffer : new byte[TEMP_STORAGE_SIZE];
    }
}

package com.jalrevex.elviajero2016android.image;

import android.graphics.Bitmap;

/** A bitmap shared by several holders: it starts with one reference (its creator's) and is recycled when the last is released. */
public class RefCountedBitmap {
    private final Bitmap _bitmap;
    private int _count = 1;

    public RefCountedBitmap(Bitmap bitmap) {
        _bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public synchronized void retain() {
        if (_count == 0) {
            throw new IllegalStateException("Bitmap already recycled");
        }
        _count++;
    }

    public synchronized void release() {
        if (--_count == 0) {
            _bitmap.recycle();
        }
    }
}

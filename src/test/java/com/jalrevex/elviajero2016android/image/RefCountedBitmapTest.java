/*
 * Checks the reference counting of RefCountedBitmap: a new instance counts as one holder and each
 * retain adds one more. Only the release that brings the count to zero recycles the bitmap, and
 * any retain after that throws IllegalStateException.
 */
package com.jalrevex.elviajero2016android.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefCountedBitmapTest {
    @Test
    public void refCountedBitmapIsRecycledWhenTheLastHolderReleases() {
        RefCountedBitmap shared = new RefCountedBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        shared.retain();
        shared.release();
        assertFalse(shared.getBitmap().isRecycled());
        // This second release drops the count from one to zero.
        shared.release();
        assertTrue(shared.getBitmap().isRecycled());
        assertThrows(IllegalStateException.class, shared::retain);
    }
}

package com.jalrevex.elviajero2016android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenBitmapTest {
    @Test
    public void refCountedBitmapIsRecycledWhenTheLastHolderReleases() {
        RefCountedBitmap shared = new RefCountedBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        shared.retain();
        shared.release();
        assertFalse(shared.getBitmap().isRecycled());
        shared.release();
        assertTrue(shared.getBitmap().isRecycled());
        assertThrows(IllegalStateException.class, shared::retain);
    }

    @Test
    public void decodesAtThePowerOfTwoThatStillCoversTheRequestedSize() {
        assertEquals(4, BitmapFactory.sampleSize(400, 600, 100, 150));
        assertEquals(2, BitmapFactory.sampleSize(400, 600, 101, 150));
        assertEquals(1, BitmapFactory.sampleSize(400, 600, 0, 0));
    }
}

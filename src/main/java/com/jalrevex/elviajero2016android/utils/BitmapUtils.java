package com.jalrevex.elviajero2016android.utils;

import javax.inject.Inject;

/** Bitmap helpers, handed to the overlay views. */
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }
}

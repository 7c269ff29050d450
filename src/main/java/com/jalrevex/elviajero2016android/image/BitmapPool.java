package com.jalrevex.elviajero2016android.image;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's bitmap reuse pool; the reader holds it for the life of its activity. */
@Singleton
public class BitmapPool {
    @Inject
    public BitmapPool() { }
}

package com.jalrevex.elviajero2016android.utils;

import javax.inject.Inject;

/** Media helpers, handed to the audio overlay view. */
public class MediaUtils {

    @Inject
    public MediaUtils() {
    }
}

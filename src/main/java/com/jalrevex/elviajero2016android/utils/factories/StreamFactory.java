/*
 * Opens unbuffered file streams; the caller owns each returned stream and must close it.
 */
package com.jalrevex.elviajero2016android.utils.factories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Opens file streams (a seam for tests). */
@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() {
    }

    public InputStream openInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream(File file) throws FileNotFoundException {
        // FileOutputStream truncates an existing file. It throws FileNotFoundException when the
        // file cannot be created, for example when its parent folder is missing.
        return new FileOutputStream(file);
    }
}

/*
 * Resolves a relative path under a parent folder as a File, without touching the file system.
 */
package com.jalrevex.elviajero2016android.utils;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/** File helpers. */
@Singleton
public class FileUtils {

    @Inject
    public FileUtils() {
    }

    public File appendPathToFile(File file, String path) {
        return new File(file, path);
    }
}

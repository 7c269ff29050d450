/*
 * Downloads and installs one folio's content. download streams the archive from
 * DistributionService into folios/<id> under the app's files dir, writing only file entries, then
 * sets root, volume "internal", installed version, installed and viewable, each with the operation
 * key, and persists the folio. A cancel between entries returns early, before any of those is set.
 */
package com.jalrevex.elviajero2016android.library.operation;

import android.content.Context;

import com.google.common.io.ByteStreams;
import com.jalrevex.elviajero2016android.distribution.DistributionService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Fetches the folio's archive from the distribution server, unpacks it into folios/ID under the
 * app's files folder (the "internal" volume), marks the folio installed and viewable there, and
 * persists it.
 */
public class FolioDownload extends BaseFolioDownload {
    @Inject DistributionService _distributionService;
    @Inject Context _context;

    @Inject
    FolioDownload() {
    }

    @Override
    protected void download() throws Throwable {
        // The folio id names the folder; id "f1" unpacks into files/folios/f1.
        final File root = new File(new File(_context.getFilesDir(), "folios"), _folio.getId());
        try (ZipInputStream zip = new ZipInputStream(_distributionService.openFolio(_folio.getId()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (isCancelled()) return;
                final File file = new File(root, entry.getName());
                // Directory entries are skipped; folders come from mkdirs on each file's parent
                // instead.
                if (entry.isDirectory()) continue;
                if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())
                    throw new IOException("Cannot create " + file.getParentFile());
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream yields only the current entry's bytes, so the copy ends at
                    // that entry's end.
                    ByteStreams.copy(zip, out);
                }
            }
        }
        _folio.setRoot(_key, root);
        _folio.setVolumeId(_key, "internal");
        // Records the version the folio reports now as the installed one.
        _folio.setInstalledVersion(_key, _folio.getVersion());
        _folio.setInstalled(_key, true);
        _folio.setViewable(_key, true);
        _folio.persist();
    }
}

/*
 * A database table of FolioPreviewRecord rows indexes the PNG files. Each row holds folio id,
 * orientation, width, height, folio version and file, and the Dao is reached through
 * RecordManager. Every public method and the startup cleanup synchronize on the cache. Lookups go
 * through freshRecord, which turns stale or fileless records into misses. cachePreview writes the
 * file before saving its row, and the constructor's queued cleanup removes any file whose row was
 * never saved. Database errors are logged and treated as misses.
 */
package com.jalrevex.elviajero2016android.library.preview;

import android.graphics.Bitmap;

import com.j256.ormlite.dao.Dao;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.image.RefCountedBitmap;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.persistence.ApplicationOpenHelper;
import com.jalrevex.elviajero2016android.utils.FileUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps previews as PNG files in its folder, one FolioPreviewRecord each. A record made for an
 * older version of its folio is stale and is dropped when it is looked up.
 */
public class DiskPreviewCache implements PreviewCache {

    /** The FolioPreviewRecord rows, through the app's database. */
    public static class RecordManager {
        /**
         * Holds the helper, not a Dao; dao() asks the helper on each call.
         */
        private final ApplicationOpenHelper _helper;

        public RecordManager(ApplicationOpenHelper helper) {
            _helper = helper;
        }

        private Dao<FolioPreviewRecord, Integer> dao() throws SQLException {
            return _helper.getDao(FolioPreviewRecord.class);
        }

        /**
         * The query matches folio id, orientation, width and height and takes the first row. The
         * version is not part of the query; freshRecord checks it afterwards.
         */
        FolioPreviewRecord find(PreviewDescriptor descriptor) throws SQLException {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("folioId", descriptor.folio.getId());
            values.put("orientation", descriptor.orientation);
            values.put("width", descriptor.dimensions.width);
            values.put("height", descriptor.dimensions.height);
            List<FolioPreviewRecord> records = dao().queryForFieldValuesArgs(values);
            return records.isEmpty() ? null : records.get(0);
        }

        List<FolioPreviewRecord> findAll() throws SQLException {
            return dao().queryForAll();
        }

        void save(FolioPreviewRecord record) throws SQLException {
            // Inserts a new row or updates an existing one with the same id.
            dao().createOrUpdate(record);
        }

        void delete(FolioPreviewRecord record) throws SQLException {
            // The row goes first, then the file. The file delete's boolean result is ignored.
            dao().delete(record);
            record.cachedImageFile.delete();
        }
    }

    private final File _directory;
    private final RecordManager _records;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final BitmapFactory _bitmapFactory;

    public DiskPreviewCache(File directory, RecordManager records, FileUtils fileUtils, StreamFactory streamFactory,
            BitmapFactory bitmapFactory, BackgroundExecutor executor) {
        _directory = directory;
        _records = records;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _bitmapFactory = bitmapFactory;
        // Cleanup runs off the constructing thread. Since deleteUnrecordedFiles is synchronized,
        // cache calls wait for it to finish.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deleteUnrecordedFiles();
            }
        });
    }

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
        FolioPreviewRecord record = freshRecord(descriptor);
        // Decodes a fresh bitmap on each hit. A missing record or a null decode both yield null, a
        // miss.
        Bitmap bitmap = record == null ? null
                : _bitmapFactory.decodeFile(record.cachedImageFile, descriptor.dimensions.width, descriptor.dimensions.height);
        return bitmap == null ? null : new RefCountedBitmap(bitmap);
    }

    @Override
    public synchronized boolean contains(PreviewDescriptor descriptor) {
        return freshRecord(descriptor) != null;
    }

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
        // An existing fresh entry is kept; this call does not overwrite it.
        if (freshRecord(descriptor) != null) {
            return;
        }
        // For folio id abc at width 300 in portrait, the name is abc_, the orientation's string
        // form, then _300x400.png, since height 400 comes from heightFor. The same descriptor
        // always maps to the same path.
        File file = _fileUtils.appendPathToFile(_directory, String.format("%s_%s_%dx%d.png",
                descriptor.folio.getId(), descriptor.orientation, descriptor.dimensions.width, descriptor.dimensions.height));
        try {
            OutputStream out = _streamFactory.openOutputStream(file);
            try {
                // Android's Bitmap.compress ignores the quality argument for lossless PNG.
                bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            FolioPreviewRecord record = new FolioPreviewRecord();
            record.folioId = descriptor.folio.getId();
            record.orientation = descriptor.orientation;
            record.width = descriptor.dimensions.width;
            record.height = descriptor.dimensions.height;
            // The version is stored so that freshRecord can spot a preview of an older folio.
            record.version = descriptor.folio.getVersion();
            record.cachedImageFile = file;
            // The row is saved only after the file is closed, so a row never points at a
            // half-written file.
            _records.save(record);
        } catch (IOException | SQLException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Could not cache the preview %s", descriptor);
            // On an IO or SQL failure the file is removed so it is not left without a record.
            file.delete();
        }
    }

    @Override
    public synchronized void trimCache(List<Folio> folios) throws InterruptedException {
        Set<String> kept = new HashSet<String>();
        // The list is locked while its ids are copied, so that iterating does not race with others
        // holding the list's lock. The database work then runs outside that lock.
        synchronized (folios) {
            for (Folio folio : folios) {
                kept.add(folio.getId());
            }
        }
        try {
            for (FolioPreviewRecord record : _records.findAll()) {
                // Thread.interrupted clears the flag before throwing. Rows deleted so far stay
                // deleted.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                if (!kept.contains(record.folioId)) {
                    _records.delete(record);
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Could not trim the disk preview cache");
        }
    }

    /** The record of the descriptor, or null if there is none or it was stale (then it is deleted). */
    private FolioPreviewRecord freshRecord(PreviewDescriptor descriptor) {
        try {
            FolioPreviewRecord record = _records.find(descriptor);
            // For example, a record of version 3 for a folio now at version 4 is deleted and
            // reported as absent. So is a record whose file is gone.
            if (record != null && (record.version != descriptor.folio.getVersion() || !record.cachedImageFile.exists())) {
                _records.delete(record);
                return null;
            }
            return record;
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Could not read the preview record of %s", descriptor);
            return null;
        }
    }

    /** Files left by a cache write that never got its record. */
    private synchronized void deleteUnrecordedFiles() {
        try {
            Set<File> recorded = new HashSet<File>();
            for (FolioPreviewRecord record : _records.findAll()) {
                recorded.add(record.cachedImageFile);
            }
            File[] files = _directory.listFiles();
            // listFiles returns null when the folder is missing or cannot be read; that case is
            // treated as no files.
            for (File file : files == null ? new File[0] : files) {
                // File equality compares abstract pathnames, so a file counts as recorded only if
                // its path equals a stored one exactly.
                if (!recorded.contains(file)) {
                    file.delete();
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Could not read the preview records");
        }
    }
}

/*
 * Builds the memory cache, disk cache, remote provider and prefetchers that the preview provider
 * needs, passing each the shared collaborators this factory was constructed with. Every create
 * method returns a new instance. The disk cache's record manager uses the field-injected _helper,
 * so createDiskCache must only be called after member injection has set it; the injection adapter
 * does this right after construction.
 */
package com.jalrevex.elviajero2016android.library.preview;

import android.content.Context;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.distribution.DistributionService;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.persistence.ApplicationOpenHelper;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.FileUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory class for creating the caches, providers and prefetchers used by FolioPreviewProvider
 */
@Singleton
public class FolioPreviewProviderDependencyFactory {
    
    /**
     * Context.getDir creates the directory if it does not exist, and MODE_PRIVATE limits it to
     * this app; the lookup is repeated each time a disk cache is created.
     */
    private static File getCacheDirectory() {
        return MainApplication.getAppContext()
                .getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
    }
    
    private final SignalFactory _signalFactory;
    private final BackgroundExecutor _executor;
    private final FileUtils _fileUtils;
    private final BitmapFactory _bitmapFactory;
    private final StreamFactory _streamFactory;
    private final DistributionService _distributionService;
    
    /**
     * This field is set by field injection after the constructor runs, so it is still null inside
     * the constructor and until injectMembers is called.
     */
    @Inject 
    ApplicationOpenHelper _helper;
    
    @Inject
    public FolioPreviewProviderDependencyFactory(
            SignalFactory signalFactory,
            BackgroundExecutor executor,
            FileUtils fileUtils,
            BitmapFactory bitmapFactory,
            StreamFactory streamFactory,
            DistributionService distributionService) {
        
        _signalFactory = signalFactory;
        _executor = executor;
        _fileUtils = fileUtils;
        _bitmapFactory = bitmapFactory;
        _streamFactory = streamFactory;
        _distributionService = distributionService;
    }

    /**
     * The cache directory, file utilities, streams, bitmaps and executor are all handed to the
     * disk cache together with a record manager built on the database helper.
     */
    public PreviewCache createDiskCache() {
        return new DiskPreviewCache(
                            getCacheDirectory(),
                            new DiskPreviewCache.RecordManager(_helper),
                            _fileUtils, 
                            _streamFactory, 
                            _bitmapFactory, 
                            _executor);
    }
    
    public PreviewCache createMemoryCache() {
        return new MemoryPreviewCache();
    }
    
    public PreviewProvider createRemotePreviewProvider() {
        return new RemotePreviewProvider(_distributionService, _bitmapFactory);
    }
    
    /**
     * The caller's settings are combined with this factory's own signal factory and executor. The
     * preview provider only calls this when at least one width is positive, so a zero width for
     * the other orientation can arrive here.
     */
    public PreviewPrefetcher createPreviewPrefetcher(PreviewCache cache,
            FolioPreviewProvider previewProvider,
            PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, 
            int portraitWidthToCache,
            int landscapeWidthToCache, 
            List<Folio> folios, 
            Orientation primaryOrientation) {
        
        return new PreviewPrefetcher(cache, previewProvider, priorityGenerator, 
                portraitWidthToCache, landscapeWidthToCache, folios, primaryOrientation, 
                _signalFactory,
                _executor);
    }
}

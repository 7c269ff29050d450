package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.image.RefCountedBitmap;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides Folio previews. Requests are handed to a {@link RequestFulfiller} per {@link PreviewDescriptor},
 * which loads the preview from the memory cache, the disk cache or remotely. Previews of the folios
 * set for caching are prefetched into the memory and disk caches.
 */
@Singleton
public class FolioPreviewProvider {
    
    /**
     * A future completed from outside rather than by loading: setFinalResult stores the bitmap and
     * then runs the task. Its done signal fires on success and on cancellation alike.
     */
    public static class RequestFuture extends FutureTask<RefCountedBitmap> {
        private volatile RequestCallable _callable;
        
        private final PreviewDescriptor _descriptor;
        private final PreviewLoadPriority _priority;
        private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;

        RequestFuture(final RequestCallable callable, final PreviewDescriptor descriptor, 
                final PreviewLoadPriority priority, final SignalFactory signalFactory) {
            
            super(callable);
            _callable = callable;
            _descriptor = descriptor;
            _priority = priority;            
            _doneSignal = signalFactory.createSignal();
        }
        
        public void setFinalResult(RefCountedBitmap bitmap) {            
            _callable.setFinalResult(bitmap);
            // run() invokes the callable, which only returns the bitmap stored above, so the store
            // must come first or the future completes with null. A FutureTask runs at most once,
            // so on a future already cancelled or completed this has no effect.
            run();
            
            // The callable will never be run again, so clear its reference to avoid 
            // holding on to it.
            _callable = null;
        }
        
        public PreviewLoadPriority getPriority() { return _priority; }        
        public PreviewDescriptor getDescriptor() { return _descriptor; }
        public Signal<RequestFuture> getDoneSignal() { return _doneSignal; }
        
        @Override
        protected void done() {
            // done() is called for normal completion, exception and cancellation. The cleanup
            // handler depends on the cancellation case reaching this dispatch.
            super.done();
            _doneSignal.dispatch(this);
        }
    }
    
    /**
     * Returns whatever setFinalResult stored, or null if nothing was set. The field is volatile so
     * the stored bitmap is visible to whichever thread runs the future.
     */
    static class RequestCallable implements Callable<RefCountedBitmap> {
        private volatile RefCountedBitmap _refCountedBitmap = null;
        
        @Override        
        public RefCountedBitmap call() throws Exception {
            return _refCountedBitmap;
        }
        
        public void setFinalResult(RefCountedBitmap bitmap) {
            _refCountedBitmap = bitmap;            
        }
    }    
    
    private List<Folio> _foliosToCacheInMemory = null;
    private List<Folio> _foliosToCacheOnDisk = null;    
    private PreviewPrefetcher _memoryCachePrefetcher;
    private PreviewPrefetcher _diskCachePrefetcher;
    
    private int _portraitWidth = 0;
    private int _landscapeWidth = 0;
    private Orientation _highPriorityOrientation = null; 
    
    FolioPreviewProviderDependencyFactory _dependencyFactory;
    SignalFactory _signalFactory;
    BackgroundExecutor _executor;
    
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    
    private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    
    @Inject
    FolioPreviewProvider(final FolioPreviewProviderDependencyFactory dependencyFactory,
            final SignalFactory signalFactory,
            final BackgroundExecutor executor) {
        
        _dependencyFactory = dependencyFactory;
        _signalFactory = signalFactory;
        _executor = executor;
        
        _memoryCache = dependencyFactory.createMemoryCache();
        _diskCache = dependencyFactory.createDiskCache();
        _remoteProvider = dependencyFactory.createRemotePreviewProvider();
        
        _remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>
                                        (_executor, 
                                                2, 
                                                PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
    
        _diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>
                                    (_executor, 
                                            2, 
                                            PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
    }
    
    /**
     * Creates a request future for a preview. The future has to be passed to {@link #submit} to be fulfilled.
     * 
     * @param descriptor The descriptor of the requested preview.
     * @param priority The priority with which the preview is to be loaded.
     */
    public RequestFuture getPreviewFuture(PreviewDescriptor descriptor, PreviewLoadPriority priority) {
        return  new RequestFuture(new RequestCallable(), descriptor, priority, _signalFactory);
    }
    
    public void submit(RequestFuture request) {        
        // Registered before the future reaches any fulfiller, so a cancellation at any later point
        // still detaches it.
        request.getDoneSignal().add(_requestFutureCleanupHandler);
        
        // Since the fulfiller dispatches its signal, it may be removed from
        // the map at any point in time. So we must iterate in case we try to
        // add a request future to a fulfiller that has already finished its
        // work and no longer is available or responsible for culling items
        // from its unfulfilled list.
        
        PreviewDescriptor descriptor = request.getDescriptor();
        RequestFulfiller fulfiller = null;
                        
        boolean processed = false;
        // Retries until the request sits in a fulfiller that is still accepting futures.
        while (!processed) { 
        
            while (fulfiller == null) {
                fulfiller = _descriptorToFulfillerMap.get(descriptor);
                
                if (fulfiller == null) {
                    fulfiller = new RequestFulfiller(
                            descriptor, 
                            _memoryCache,
                            _diskCache,
                            _remoteProvider, 
                            _diskLoadScheduler,
                            _remoteLoadScheduler, 
                            _signalFactory);
                    
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, 
                            "[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].", 
                            android.os.Process.myTid(), 
                            descriptor,
                            System.identityHashCode(fulfiller));
                    
                    // The done handler is attached before the fulfiller is published, so a
                    // fulfiller in the map always has the handler that removes it again.
                    fulfiller.getDoneSignal().add(_fulfillerDoneHandler);
                    
                    // putIfAbsent keeps at most one fulfiller per descriptor when threads race.
                    // The loser is discarded and the loop picks up the winner on its next lookup.
                    RequestFulfiller oldFulfiller = _descriptorToFulfillerMap.putIfAbsent(descriptor, fulfiller);
                    if (oldFulfiller != null) {
                        
                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                                "[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.", 
                                android.os.Process.myTid(),
                                descriptor,
                                System.identityHashCode(oldFulfiller));
                        
                        // The discarded fulfiller never received a request, so only the handler
                        // needs detaching.
                        fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
                        fulfiller = null;
                    }
                }
                else {
                
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, 
                    "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.", 
                    android.os.Process.myTid(),
                    descriptor,
                    System.identityHashCode(fulfiller));
                }
            }
            
            // Returns false once the fulfiller has finished, and the request must then go to
            // another fulfiller.
            boolean added = fulfiller.addRequestFuture(request);
            if (!added) {
                
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, 
                        "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.", 
                        android.os.Process.myTid(),
                        descriptor,
                        System.identityHashCode(fulfiller));
                
                // unregister and re-loop in order to satisfy the request
                fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
                // Clearing it forces the inner loop to look up or create a fulfiller again.
                fulfiller = null;
            }
            else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, 
                        "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].", 
                        android.os.Process.myTid(),
                        descriptor,
                        System.identityHashCode(fulfiller));
                
                processed = true;
            }            
        }
    }
    
    /**
     * Sets the orientation to which the prefetcher will give highest priority for pre-caching.
     * 
     * @param orientation The orientation.
     */
    public synchronized void setHighPriorityPrefetchingOrientation(Orientation orientation) {
        
        _highPriorityOrientation = orientation;
        
        // Rebuild prefetcher
        resetBothPrefetchers();
    }
    
    /**
     * Prefetchers are rebuilt only when the width changes, except that while no width is set (0)
     * every call rebuilds.
     */
    public synchronized void setPortraitWidthToCache(final int width) {

        // Check if we already have a width to cache and if the new
        // width requires us to rebuild our prefetchers. If not, there is
        // nothing that really needs to be done.
        
        if (_portraitWidth == 0 || _portraitWidth != width) {
            _portraitWidth = width;           
            resetBothPrefetchers();
        }
    }
    
    /**
     * Sets the {@code folios} that the prefetcher should cache in memory.
     * 
     * @param folios The folios to be cached in memory.
     */
    public synchronized void setFoliosToCacheInMemory(List<Folio> folios) {
        
        // The wrapper is a view over the caller's list, not a copy. Prefetchers and the done
        // handler read it from other threads.
        _foliosToCacheInMemory = Collections.synchronizedList(folios);
        resetMemoryPrefetcher();        
    }
    
    /**
     * Sets the {@code folios} that the prefetcher should cache on disk.
     * 
     * @param folios The folios to be cached on disk.
     */
    public synchronized void setFoliosToCacheOnDisk(List<Folio> folios) {
        
        _foliosToCacheOnDisk = Collections.synchronizedList(folios);
        resetDiskPrefetcher();
    }

    public synchronized void stopCachingAndClearMemoryCache() {
        
        // An empty list means the done handler stops caching into memory, and a later reset will
        // not start a memory prefetcher.
        _foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
        
        // Turn off in-memory and on-disk caching
        if (_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }
        
        if (_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }
        
        // Since no folios are set to be cached in memory, trim cache to 0.
        try {
        _memoryCache.trimCache(_foliosToCacheInMemory);
        }
        catch (InterruptedException ex) {
            // Interruptions are ignored; the folios have already been cleared and caching turned off.
        }
    }
    
    /**
     * Runs on whichever thread the fulfiller dispatches from. remove(key, value) leaves alone a
     * newer fulfiller already registered for the same descriptor.
     */
    private final Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Signal.Handler<RequestFulfiller.Result>() {

        @Override
        public void onDispatch(RequestFulfiller.Result result) {
            
            RequestFulfiller fulfiller = result.fulfiller;
            PreviewDescriptor descriptor = fulfiller.getDescriptor();
            
            fulfiller.getDoneSignal().remove(this);
            _descriptorToFulfillerMap.remove(descriptor, fulfiller);
            
            RefCountedBitmap bitmap = result.previewBitmap;
            
            if (bitmap != null) {
            
                // The bitmap will go through 3 steps in its lifetime here:
                // 1. We retain the bitmap so that we hold on to it until we are
                // done processing.
                // 
                // 2. We cache the bitmap, if necessary, which will retain it 
                // again for the caching step.
                //
                // 3. We release the bitmap since the above steps are complete.
                
                bitmap.retain();
                
                // Holding the provider lock keeps widths and folio lists from changing between the
                // configuration check and the caching decisions.
                synchronized (FolioPreviewProvider.this) {
                    
                    // First, make sure the current configuration of the provider matches the 
                    // descriptor of the bitmap we just generated. If the user has rotated, we
                    // want to make sure we don't cache images that don't match.
                    if (descriptorMatchesCurrentConfiguration(descriptor)) {
                        
                        // Membership uses Folio equality against the current list. Folios removed
                        // since the request started are not cached.
                        if (_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(descriptor.folio)) {
                            cacheInBackgroundThread(bitmap, descriptor, _memoryCache);
                        }
                            
                        if (_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(descriptor.folio)) {                       
                            cacheInBackgroundThread(bitmap, descriptor, _diskCache);
                        }
                    }
                }
                
                // Release ownership
                bitmap.release();
            }
        }
    };
      
    /**
     * Only cancelled futures need detaching, since completed ones are already done. The fulfiller
     * may already be gone from the map, in which case nothing is left to clean up.
     */
    private final Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>() {

        @Override
        public void onDispatch(RequestFuture requestFuture) {
           
            if (requestFuture.isCancelled()) {
                RequestFulfiller fulfiller = 
                    _descriptorToFulfillerMap.get(requestFuture.getDescriptor());

                if (fulfiller != null) {
                    fulfiller.removeRequestFuture(requestFuture);
                }
            }
        }
    };
    
    /**
     * The old prefetcher is always cancelled. A new one starts only when an orientation is set,
     * the folio list is non-empty and some width is positive; otherwise none runs until a later
     * reset.
     */
    private synchronized void resetMemoryPrefetcher() {
        if (_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }     
        
        if (_highPriorityOrientation != null && _foliosToCacheInMemory != null && !_foliosToCacheInMemory.isEmpty()) {
            if (_portraitWidth > 0 || _landscapeWidth > 0) {
                _memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_memoryCache, 
                        this,
                        new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE), 
                        _portraitWidth, 
                        _landscapeWidth, 
                        _foliosToCacheInMemory, 
                        _highPriorityOrientation);
                
                _memoryCachePrefetcher.start();
            }
        }
    }
    
    private synchronized void resetDiskPrefetcher() {
        if (_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }     
        
        if (_highPriorityOrientation != null && _foliosToCacheOnDisk != null && !_foliosToCacheOnDisk.isEmpty()) {
            if (_portraitWidth > 0 || _landscapeWidth > 0) {
                _diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_diskCache,
                        this,
                        new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE), 
                        _portraitWidth, 
                        _landscapeWidth, 
                        _foliosToCacheOnDisk, 
                        _highPriorityOrientation);
                
                _diskCachePrefetcher.start();
            }
        }
    }
    
    private synchronized void resetBothPrefetchers() {
        resetMemoryPrefetcher();
        resetDiskPrefetcher();
    }
    
    /**
     * True only when the descriptor's width equals the configured width for its orientation. For
     * example, a portrait descriptor 768 wide matches only while _portraitWidth is 768. Any other
     * orientation never matches.
     */
    private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor) {
        
        boolean matchesConfiguration = false;
        if ( descriptor.orientation == Orientation.PORTRAIT 
                        && descriptor.dimensions.width == _portraitWidth) {
            
            matchesConfiguration = true;
        }
        else if ( descriptor.orientation == Orientation.LANDSCAPE
                          && descriptor.dimensions.width == _landscapeWidth) {
            
            matchesConfiguration = true;
        }
        
        return matchesConfiguration;
    }
    
    /**
     * The extra retain keeps the bitmap alive while the task waits in the queue, even after the
     * caller releases its own reference. done() releases it whether cachePreview returns, throws
     * or is cancelled. When the done handler caches to both memory and disk, the count goes +1
     * (handler), +1, +1 (tasks), -1 (handler), so the bitmap stays held until both tasks finish.
     */
    private synchronized void cacheInBackgroundThread(RefCountedBitmap bitmap, PreviewDescriptor descriptor, PreviewCache cache) {
        
        bitmap.retain();    
        _executor.execute(new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                cache.cachePreview(bitmap, descriptor); 
                return null;
            }
        }) {
            
            @Override
            protected void done() {
                bitmap.release();
            }        
        });
    }
    
    /**
     * Holds at most one live fulfiller per descriptor. Entries are added in submit and removed by
     * the fulfiller's done handler.
     */
    private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap =
            new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();
}

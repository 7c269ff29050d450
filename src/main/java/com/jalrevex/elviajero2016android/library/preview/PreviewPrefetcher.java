/*
 * The constructor builds the queue: every folio in list order for the primary orientation, then
 * again for the other. start runs the trim and the first fetch on the executor. Each fetch
 * registers a done handler that queues the next fetch on the executor, so at most one request is
 * outstanding. The lock on this guards the queue, the current future and the cancel flag; the done
 * handler runs outside it.
 */
package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.image.RefCountedBitmap;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Fills one cache with the previews of a folio list, one request at a time: first the primary
 * orientation, then the other (an orientation whose width is 0 is skipped). The cache is first
 * trimmed to the list. The provider's done handler stores each loaded preview in the cache.
 */
public class PreviewPrefetcher {
    private final PreviewCache _cache;
    private final FolioPreviewProvider _previewProvider;
    /**
     * A fresh priority is taken per request. Within one reason, an earlier sequence compares
     * greater, so requests made earlier are more urgent.
     */
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final List<Folio> _folios;
    private final BackgroundExecutor _executor;
    private final List<PreviewDescriptor> _pending = new ArrayList<PreviewDescriptor>();
    private FolioPreviewProvider.RequestFuture _current;
    private boolean _cancelled;

    public PreviewPrefetcher(PreviewCache cache, FolioPreviewProvider previewProvider,
            PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, int portraitWidth, int landscapeWidth,
            List<Folio> folios, Orientation primaryOrientation, SignalFactory signalFactory, BackgroundExecutor executor) {
        _cache = cache;
        _previewProvider = previewProvider;
        _priorityGenerator = priorityGenerator;
        _folios = folios;
        _executor = executor;
        Orientation secondary = primaryOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        // With primary LANDSCAPE, portraitWidth 200, landscapeWidth 0 and folios A and B, the
        // landscape pass adds nothing and the queue is A and B in portrait at width 200.
        for (Orientation orientation : new Orientation[] { primaryOrientation, secondary }) {
            int width = orientation == Orientation.PORTRAIT ? portraitWidth : landscapeWidth;
            // The shared list is locked while it is read, as DiskPreviewCache.trimCache also does.
            synchronized (folios) {
                for (Folio folio : folios) {
                    if (width > 0) {
                        _pending.add(new PreviewDescriptor(folio, orientation, width));
                    }
                }
            }
        }
    }

    public void start() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Previews of folios no longer in the list are evicted before new ones are
                    // loaded.
                    _cache.trimCache(_folios);
                    fetchNext();
                } catch (InterruptedException e) {
                    // An interrupted trim cancels the whole prefetch, and fetchNext is not
                    // reached.
                    cancel();
                }
            }
        });
    }

    public synchronized void cancel() {
        _cancelled = true;
        _pending.clear();
        if (_current != null) {
            // cancel(false) does not interrupt a running load. The done handler still runs and
            // queues fetchNext, which returns because the flag is set.
            _current.cancel(false);
        }
    }

    private void fetchNext() {
        FolioPreviewProvider.RequestFuture future;
        synchronized (this) {
            // Already-cached descriptors are dropped without a request. For the disk cache,
            // contains may also delete stale records.
            while (!_pending.isEmpty() && _cache.contains(_pending.get(0))) {
                _pending.remove(0);
            }
            if (_cancelled || _pending.isEmpty()) {
                return;
            }
            future = _previewProvider.getPreviewFuture(_pending.remove(0), _priorityGenerator.next());
            _current = future;
        }
        // The handler is added before submit, so it is in place by the time the request can
        // complete.
        future.getDoneSignal().add(new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
            @Override
            public void onDispatch(FolioPreviewProvider.RequestFuture done) {
                if (!done.isCancelled()) {
                    try {
                        // The reference returned by get is released right away, since the
                        // prefetcher keeps no bitmap itself.
                        RefCountedBitmap bitmap = done.get();
                        if (bitmap != null) {
                            bitmap.release();
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        // A failed get ends the chain: no further fetch is queued, and the rest of
                        // the queue stays unfetched.
                        return;
                    }
                }
                // The next fetch goes through the executor rather than running on the thread that
                // dispatched the signal.
                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        fetchNext();
                    }
                });
            }
        });
        _previewProvider.submit(future);
    }
}

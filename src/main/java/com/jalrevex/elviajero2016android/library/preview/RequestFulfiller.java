package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.image.RefCountedBitmap;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.concurrent.PrioritizedTaskScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one preview for every request future of its descriptor: from the memory cache, else from
 * the disk cache (on the disk scheduler), else remotely (on the remote scheduler). It finishes once,
 * when the preview is loaded or every future has gone; once its done signal has run it takes no more
 * futures (those that come while it finishes get its result).
 */
public class RequestFulfiller {

    public static class Result {
        public final RequestFulfiller fulfiller;
        public final RefCountedBitmap previewBitmap;

        Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap) {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskScheduler;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteScheduler;
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    private final List<FolioPreviewProvider.RequestFuture> _futures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    private boolean _started;
    private boolean _finishing;
    private boolean _finished;
    private Runnable _task;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _taskScheduler;

    public RequestFulfiller(PreviewDescriptor descriptor, PreviewCache memoryCache, PreviewCache diskCache,
            PreviewProvider remoteProvider, PrioritizedTaskScheduler<PreviewLoadPriority> diskScheduler,
            PrioritizedTaskScheduler<PreviewLoadPriority> remoteScheduler, SignalFactory signalFactory) {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskScheduler = diskScheduler;
        _remoteScheduler = remoteScheduler;
        _doneSignal = signalFactory.createSignal();
    }

    public Signal<Result> getDoneSignal() {
        return _doneSignal;
    }

    public PreviewDescriptor getDescriptor() {
        return _descriptor;
    }

    /** @return false if this fulfiller has finished and the future must go to another */
    public boolean addRequestFuture(FolioPreviewProvider.RequestFuture future) {
        synchronized (this) {
            if (_finished) {
                return false;
            }
            _futures.add(future);
            if (_started) {
                return true;
            }
            _started = true;
        }
        RefCountedBitmap bitmap = load(_memoryCache);
        if (bitmap != null) {
            finish(bitmap);
        } else {
            schedule(_diskScheduler, new Runnable() {
                @Override
                public void run() {
                    RefCountedBitmap fromDisk = load(_diskCache);
                    if (preempted(fromDisk)) {
                        return;
                    }
                    if (fromDisk != null) {
                        finish(fromDisk);
                    } else {
                        schedule(_remoteScheduler, new Runnable() {
                            @Override
                            public void run() {
                                RefCountedBitmap fromRemote = load(_remoteProvider);
                                if (!preempted(fromRemote)) {
                                    finish(fromRemote);
                                }
                            }
                        });
                    }
                }
            });
        }
        return true;
    }

    /** When the last future goes, the pending load is dropped and the fulfiller finishes without a preview. */
    public void removeRequestFuture(FolioPreviewProvider.RequestFuture future) {
        Runnable task;
        PrioritizedTaskScheduler<PreviewLoadPriority> scheduler;
        synchronized (this) {
            if (!_futures.remove(future) || !_futures.isEmpty() || _finishing) {
                return;
            }
            task = _task;
            scheduler = _taskScheduler;
        }
        if (task != null) {
            scheduler.cancel(task);
        }
        finish(null);
    }

    private synchronized void schedule(PrioritizedTaskScheduler<PreviewLoadPriority> scheduler, Runnable task) {
        if (_finishing) {
            return;
        }
        PreviewLoadPriority priority = null;
        for (FolioPreviewProvider.RequestFuture future : _futures) {
            if (priority == null || future.getPriority().compareTo(priority) > 0) {
                priority = future.getPriority();
            }
        }
        _task = task;
        _taskScheduler = scheduler;
        scheduler.schedule(task, priority);
    }

    /** An interrupted task stops without a result: the scheduler runs it anew, or it was cancelled. */
    private static boolean preempted(RefCountedBitmap bitmap) {
        if (!Thread.currentThread().isInterrupted()) {
            return false;
        }
        if (bitmap != null) {
            bitmap.release();
        }
        return true;
    }

    private RefCountedBitmap load(PreviewProvider source) {
        try {
            return source.getPreview(_descriptor);
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Fulfiller] [%s] Could not load the preview", _descriptor);
            return null;
        }
    }

    /**
     * Hands each future its own reference and tells the done signal; only then does it refuse futures,
     * and those that came meanwhile get the result too. Then it drops the loader's reference.
     */
    private void finish(RefCountedBitmap bitmap) {
        synchronized (this) {
            if (_finishing) {
                if (bitmap != null) {
                    bitmap.release();
                }
                return;
            }
            _finishing = true;
        }
        serveFutures(bitmap);
        _doneSignal.dispatch(new Result(this, bitmap));
        synchronized (this) {
            _finished = true;
        }
        serveFutures(bitmap);
        if (bitmap != null) {
            bitmap.release();
        }
    }

    private void serveFutures(RefCountedBitmap bitmap) {
        List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this) {
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_futures);
            _futures.clear();
        }
        for (FolioPreviewProvider.RequestFuture future : futures) {
            if (bitmap != null) {
                bitmap.retain();
            }
            future.setFinalResult(bitmap);
            if (bitmap != null && future.isCancelled()) {
                bitmap.release();
            }
        }
    }
}

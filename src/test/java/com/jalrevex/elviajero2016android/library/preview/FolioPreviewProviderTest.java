/*
 * Tests how FolioPreviewProvider and RequestFulfiller find a folio preview. Each cache and the
 * remote provider is replaced by a Source that logs its name into _calls before answering.
 * fulfil() builds a fulfiller by hand to see which sources it asks. The other tests build a
 * provider over a dependency factory whose three create methods return Sources. They check that
 * requests for the same descriptor share one fulfiller, and that a request arriving while a
 * fulfiller is finishing is still served.
 */
package com.jalrevex.elviajero2016android.library.preview;

import static com.jalrevex.elviajero2016android.LibraryActivityTest.graph;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jalrevex.elviajero2016android.image.RefCountedBitmap;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.FolioFactory;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ModificationKey;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.PrioritizedTaskScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FolioPreviewProviderTest {
    /**
     * Synchronized because sources are called on executor threads while the test thread reads and
     * clears the list.
     */
    private final List<String> _calls = Collections.synchronizedList(new ArrayList<String>());
    private final SignalFactory _signalFactory = new SignalFactory();
    private final BackgroundExecutor _executor = new BackgroundExecutor();

    /** A source that records that it was asked, waits for its gate and answers a preview if it has one. */
    private class Source implements PreviewCache {
        final String _name;
        final boolean _has;
        /**
         * A zero-count latch lets getPreview answer at once; a test can swap in a count of one to
         * hold the source until it counts down.
         */
        CountDownLatch _gate = new CountDownLatch(0);

        Source(String name, boolean has) { _name = name; _has = has; }

        @Override
        public RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
            _calls.add(_name);
            try { _gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new AssertionError(e); }
            // Each answer is a new 4 by 4 bitmap, so two futures holding the same instance were
            // given a single answer.
            return _has ? new RefCountedBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) : null;
        }

        @Override public void trimCache(List<Folio> folios) { }
        @Override public void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) { }
        @Override public boolean contains(PreviewDescriptor descriptor) { return false; }
    }

    private PreviewDescriptor descriptor() {
        // Each call makes a new folio f1 at portrait size 120, and the provider tests expect two
        // such descriptors to count as the same request.
        return new PreviewDescriptor(graph(FolioFactory.class).createFolio(new ModificationKey(), "f1"), Orientation.PORTRAIT, 120);
    }

    private FolioPreviewProvider.RequestFuture future(PreviewDescriptor descriptor) {
        // Every future gets in-view load priority from a fresh generator.
        return new FolioPreviewProvider.RequestFuture(new FolioPreviewProvider.RequestCallable(), descriptor,
                new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW).next(), _signalFactory);
    }

    private List<String> fulfil(boolean inMemory, boolean onDisk) throws Exception {
        _calls.clear();
        PrioritizedTaskScheduler<PreviewLoadPriority> scheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(
                _executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        // The same scheduler fills both scheduler arguments, and the remote source always has a
        // preview.
        RequestFulfiller fulfiller = new RequestFulfiller(descriptor(), new Source("memory", inMemory),
                new Source("disk", onDisk), new Source("remote", true), scheduler, scheduler, _signalFactory);
        FolioPreviewProvider.RequestFuture future = future(fulfiller.getDescriptor());
        assertTrue(fulfiller.addRequestFuture(future));
        future.get(5, TimeUnit.SECONDS).release();
        // It refuses futures once its done signal has run, just after the futures are served.
        for (int i = 0; i < 100 && fulfiller.addRequestFuture(future(fulfiller.getDescriptor())); i++) Thread.sleep(10);
        // The loop gives the fulfiller up to about a second to finish. The returned copy keeps
        // this run's calls apart from the next fulfil's clear().
        assertFalse("a finished fulfiller takes no more futures", fulfiller.addRequestFuture(future(fulfiller.getDescriptor())));
        return new ArrayList<String>(_calls);
    }

    @Test
    public void fulfillerAsksMemoryThenDiskThenRemote() throws Exception {
        // Sources are asked in order, and the search stops at the first one with a preview: memory
        // alone, then disk after memory, and remote only when both miss.
        assertEquals(List.of("memory"), fulfil(true, false));
        assertEquals(List.of("memory", "disk"), fulfil(false, true));
        assertEquals(List.of("memory", "disk", "remote"), fulfil(false, false));
    }

    @Test
    public void oneFulfillerServesEveryRequestForADescriptor() throws Exception {
        Source remote = new Source("remote", true);
        // The closed gate holds the remote answer until both requests have been submitted.
        remote._gate = new CountDownLatch(1);
        FolioPreviewProviderDependencyFactory factory = new FolioPreviewProviderDependencyFactory(null, null, null, null, null, null) {
            @Override public PreviewCache createMemoryCache() { return new Source("memory", false); }
            @Override public PreviewCache createDiskCache() { return new Source("disk", false); }
            @Override public PreviewProvider createRemotePreviewProvider() { return remote; }
        };
        FolioPreviewProvider provider = new FolioPreviewProvider(factory, _signalFactory, _executor);
        FolioPreviewProvider.RequestFuture first = future(descriptor());
        FolioPreviewProvider.RequestFuture second = future(descriptor());
        provider.submit(first);
        provider.submit(second);
        remote._gate.countDown();
        RefCountedBitmap bitmap = first.get(5, TimeUnit.SECONDS);
        // Both futures get the same bitmap instance and remote is asked only once, so the second
        // request joined the first fulfiller.
        assertSame(bitmap, second.get(5, TimeUnit.SECONDS));
        assertEquals(1, Collections.frequency(_calls, "remote"));
    }

    @Test
    public void aRequestThatMeetsAFinishingFulfillerIsServedAndReturns() throws Exception {
        FolioPreviewProviderDependencyFactory factory = new FolioPreviewProviderDependencyFactory(null, null, null, null, null, null) {
            @Override public PreviewCache createMemoryCache() { return new Source("memory", true); }
            @Override public PreviewCache createDiskCache() { return new Source("disk", false); }
            @Override public PreviewProvider createRemotePreviewProvider() { return new Source("remote", false); }
        };
        FolioPreviewProvider provider = new FolioPreviewProvider(factory, _signalFactory, _executor);
        FolioPreviewProvider.RequestFuture first = future(descriptor());
        FolioPreviewProvider.RequestFuture second = future(first.getDescriptor());
        // A daemon thread, so a blocked submit cannot keep the JVM from exiting.
        Thread late = new Thread(() -> provider.submit(second));
        late.setDaemon(true);
        // The first future is done while its fulfiller finishes, before the fulfiller's done signal.
        first.getDoneSignal().add(done -> {
            // The listener submits the second request from another thread and waits up to two
            // seconds for that submit to return.
            late.start();
            try { late.join(2000); } catch (InterruptedException e) { throw new AssertionError(e); }
        });
        provider.submit(first);
        // The late submit must have returned rather than blocked, and its future still receives a
        // preview.
        assertFalse("the late request returned", late.isAlive());
        assertNotNull(second.get(5, TimeUnit.SECONDS));
        FolioPreviewProvider.RequestFuture next = future(first.getDescriptor());
        // A further request for the same descriptor is still served once the first fulfiller has
        // finished.
        provider.submit(next);
        assertNotNull(next.get(5, TimeUnit.SECONDS));
    }
}

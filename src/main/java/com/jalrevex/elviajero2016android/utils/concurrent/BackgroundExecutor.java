/*
 * Runs tasks on a cached pool of named daemon threads and lets a CancellationException end a task
 * quietly. The pool keeps no core thread and queues nothing: the SynchronousQueue hands each task
 * straight to an idle thread or to a new one, so a task never waits behind another.
 */
package com.jalrevex.elviajero2016android.utils.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's pool of background threads. Its threads are daemons and end after a minute idle. */
@Singleton
public class BackgroundExecutor implements Executor {

    private final ExecutorService _pool;

    @Inject
    public BackgroundExecutor() {
        // One counter, shared by every thread the pool creates, numbers them background-1,
        // background-2 and so on for the pool's whole life.
        final AtomicInteger count = new AtomicInteger();
        _pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "background-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    /** A task that throws CancellationException (its action was cancelled) ends quietly. */
    @Override
    public void execute(final Runnable task) {
        _pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only CancellationException is caught; any other exception still escapes to
                    // the pool thread.
                    task.run();
                } catch (CancellationException e) {
                    // Just stop
                }
            }
        });
    }
}

/*
 * Drives a PrioritizedTaskScheduler on a BackgroundExecutor with preemption allowed, and logs each
 * task's name to a thread-safe list. Latches set the order of steps: a gated task holds its
 * running slot by blocking on a gate latch until the test opens it. A done latch counts finished
 * tasks, so the test can wait for them with a timeout.
 */
package com.jalrevex.elviajero2016android.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PrioritizedTaskSchedulerTest {

    private final List<String> _log = new CopyOnWriteArrayList<String>();

    private PrioritizedTaskScheduler<Integer> scheduler(int maxRunning) {
        return new PrioritizedTaskScheduler<Integer>(new BackgroundExecutor(), maxRunning,
                PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
    }

    private Runnable task(final String name, final CountDownLatch done) {
        return () -> {
            _log.add(name);
            done.countDown();
        };
    }

    /**
     * Logs its name when it starts, then waits on the gate; if it is interrupted while waiting it
     * logs name-interrupted and returns without counting down done.
     */
    private Runnable gated(final String name, final CountDownLatch gate, final CountDownLatch done) {
        return () -> {
            _log.add(name);
            try {
                gate.await();
                done.countDown();
            } catch (InterruptedException e) {
                _log.add(name + "-interrupted");
            }
        };
    }

    @Test
    public void queuedTasksRunHighestPriorityFirstAndCancelledOnesNever() throws InterruptedException {
        PrioritizedTaskScheduler<Integer> scheduler = scheduler(1);
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(5);
        scheduler.schedule(gated("first", gate, done), 9);
        // Waits until first is actually running, so the tasks scheduled next queue behind the
        // single slot.
        while (_log.isEmpty()) {
            Thread.sleep(5);
        }
        scheduler.schedule(task("low", done), 1);
        scheduler.schedule(task("high", done), 3);
        Runnable cancelled = task("cancelled", done);
        scheduler.schedule(cancelled, 5);
        scheduler.schedule(task("mid", done), 2);
        scheduler.schedule(task("high2", done), 3);
        scheduler.cancel(cancelled);
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Equal priorities run in scheduling order (high before high2), and the cancelled
        // priority-5 task never runs, so done reaches zero from the other five tasks.
        assertEquals(List.of("first", "high", "high2", "mid", "low"), _log);
    }

    @Test
    public void noMoreThanTheLimitRunAtOnce() throws InterruptedException {
        PrioritizedTaskScheduler<Integer> scheduler = scheduler(2);
        final AtomicInteger running = new AtomicInteger();
        final List<Integer> seen = new CopyOnWriteArrayList<Integer>();
        final CountDownLatch done = new CountDownLatch(8);
        for (int i = 0; i < 8; i++) {
            scheduler.schedule(() -> {
                seen.add(running.incrementAndGet());
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                running.decrementAndGet();
                done.countDown();
            }, 1);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Eight 20 ms tasks share a limit of 2; the highest running count any task saw must be
        // exactly 2, which shows the limit was both reached and kept.
        assertEquals(Integer.valueOf(2), Collections.max(seen));
    }

    @Test
    public void higherPriorityPreemptsTheLowestRunningTask() throws InterruptedException {
        PrioritizedTaskScheduler<Integer> scheduler = scheduler(1);
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        scheduler.schedule(gated("low", gate, done), 1);
        while (_log.isEmpty()) {
            Thread.sleep(5);
        }
        scheduler.schedule(gated("high", gate, done), 2);
        // Waits for three entries: low's start, then high's start and low's interrupt, which may
        // come in either order.
        while (_log.size() < 3) {
            Thread.sleep(5);
        }
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Set.of("low-interrupted", "high"), Set.copyOf(_log.subList(1, 3)));
        // The preempted low task is started again after high and finishes now that the gate is
        // open; that second run gives the fourth log entry and the second countdown of done.
        assertEquals(List.of("low", "low"), List.of(_log.get(0), _log.get(3)));
    }
}

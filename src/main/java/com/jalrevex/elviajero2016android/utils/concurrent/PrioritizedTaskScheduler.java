/*
 * Queues tasks by priority and feeds them to the BackgroundExecutor, keeping the running list at
 * most maxRunning long. The scheduler's lock guards all state. schedule and cancel change the
 * queue, then startNext moves jobs into the running list and submits them. runJob runs a task and,
 * when it ends, removes the job and calls startNext again. With preemption allowed, the lowest
 * running job yields to a higher waiting one.
 */
package com.jalrevex.elviajero2016android.utils.concurrent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Runs scheduled tasks on the executor, at most maxRunning at once, the highest priority first (equal
 * priorities in the order they came).
 */
public class PrioritizedTaskScheduler<P extends Comparable<P>> {

    public enum PreemptionOptions {
        /**
         * A task of higher priority than a running one, scheduled while all slots are busy, takes the
         * slot of the lowest running task: that task is interrupted and queued again, to run anew.
         */
        ALLOWED
    }

    private final class Job implements Comparable<Job> {
        final Runnable task;
        final P priority;
        final long order;
        Thread thread;
        boolean stopped;

        Job(Runnable task, P priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Job other) {
            // The reversed comparison puts the highest priority at the queue head, and ties go to
            // the lower order number. For example, priority 7 runs before two jobs of priority 5,
            // and of those the one scheduled first runs first.
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }

    private final BackgroundExecutor _executor;
    private final int _maxRunning;
    private final PreemptionOptions _preemption;
    private final PriorityQueue<Job> _queue = new PriorityQueue<Job>();
    private final List<Job> _running = new ArrayList<Job>();
    /**
     * Grows with each schedule call, giving every job a first-come tie-break.
     */
    private long _order;

    public PrioritizedTaskScheduler(BackgroundExecutor executor, int maxRunning, PreemptionOptions preemption) {
        _executor = executor;
        _maxRunning = maxRunning;
        _preemption = preemption;
    }

    public synchronized void schedule(Runnable task, P priority) {
        _queue.add(new Job(task, priority, _order++));
        startNext();
    }

    /** Drops the task from the queue; a running one is interrupted and not run again. */
    public synchronized void cancel(Runnable task) {
        for (Iterator<Job> it = _queue.iterator(); it.hasNext(); ) {
            if (it.next().task == task) {
                it.remove();
            }
        }
        for (Job job : new ArrayList<Job>(_running)) {
            if (job.task == task) {
                stop(job);
            }
        }
        startNext();
    }

    private void startNext() {
        while (!_queue.isEmpty()) {
            if (_running.size() >= _maxRunning) {
                // With any preemption value other than ALLOWED, including null, a full scheduler
                // waits for a running job to finish.
                Job lowest = _preemption == PreemptionOptions.ALLOWED ? lowestRunning() : null;
                // Preemption happens only when the waiting head has strictly higher priority than
                // the lowest running job; an equal priority does not preempt.
                if (lowest == null || lowest.priority.compareTo(_queue.peek().priority) >= 0) {
                    return;
                }
                stop(lowest);
                // The requeued job keeps its original order number, so it regains its place among
                // jobs of equal priority.
                _queue.add(new Job(lowest.task, lowest.priority, lowest.order));
            }
            final Job job = _queue.poll();
            _running.add(job);
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    runJob(job);
                }
            });
        }
    }

    private void runJob(Job job) {
        synchronized (this) {
            // A job stopped before its thread got here exits without running its task.
            if (job.stopped) {
                return;
            }
            job.thread = Thread.currentThread();
        }
        try {
            job.task.run();
        } finally {
            synchronized (this) {
                job.thread = null;
                _running.remove(job);
                startNext();
            }
            // Clears any interrupt left by stop, so the pool thread is not reused with a stale
            // interrupt flag.
            Thread.interrupted();
        }
    }

    private Job lowestRunning() {
        Job lowest = null;
        for (Job job : _running) {
            if (lowest == null || job.compareTo(lowest) > 0) {
                lowest = job;
            }
        }
        return lowest;
    }

    private void stop(Job job) {
        job.stopped = true;
        _running.remove(job);
        if (job.thread != null) {
            job.thread.interrupt();
        }
    }
}

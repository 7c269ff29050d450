package com.jalrevex.elviajero2016android.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Priority of a preview load. A greater priority is more urgent: a cover in view before memory
 * prefetching before disk prefetching, then the earlier request before the later.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {

    /** Why a preview is loaded, most urgent first. */
    public enum LoadReason {
        IN_VIEW, MEMORY_PRE_CACHE, DISK_PRE_CACHE;
    }

    /** Hands out the priorities of one reason in request order. */
    public static class PreviewLoadPriorityGenerator {
        private static final AtomicLong SEQUENCE = new AtomicLong();
        private final LoadReason _reason;

        public PreviewLoadPriorityGenerator(LoadReason reason) {
            _reason = reason;
        }

        public PreviewLoadPriority next() {
            return new PreviewLoadPriority(_reason, SEQUENCE.getAndIncrement());
        }
    }

    private final LoadReason _reason;
    private final long _sequence;

    PreviewLoadPriority(LoadReason reason, long sequence) {
        _reason = reason;
        _sequence = sequence;
    }

    @Override
    public int compareTo(PreviewLoadPriority other) {
        int byReason = other._reason.compareTo(_reason);
        return byReason != 0 ? byReason : Long.compare(other._sequence, _sequence);
    }
}

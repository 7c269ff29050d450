package com.jalrevex.elviajero2016android.signal;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Creates signals that their owner can dispatch. */
@Singleton
public class SignalFactory {

    @Inject
    public SignalFactory() {
    }

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }

    /**
     * A thread-safe signal. A dispatch calls the handlers registered when it starts: handlers added
     * during it wait for the next dispatch, and removing one does not disturb the running dispatch.
     */
    public static class SignalImpl<T> implements Signal<T> {

        private static final class Entry<T> {
            final Handler<T> handler;
            final boolean once;

            Entry(Handler<T> handler, boolean once) {
                this.handler = handler;
                this.once = once;
            }
        }

        private final CopyOnWriteArrayList<Entry<T>> _entries = new CopyOnWriteArrayList<Entry<T>>();

        @Override
        public void add(Handler<T> handler) {
            addEntry(handler, false);
        }

        @Override
        public void addOnce(Handler<T> handler) {
            addEntry(handler, true);
        }

        @Override
        public void remove(Handler<T> handler) {
            for (Entry<T> entry : _entries) {
                if (entry.handler.equals(handler)) {
                    _entries.remove(entry);
                }
            }
        }

        public void dispatch(T data) {
            for (Entry<T> entry : _entries) {
                // A once-handler runs only for the dispatch that takes it out of the list.
                if (entry.once && !_entries.remove(entry)) {
                    continue;
                }
                entry.handler.onDispatch(data);
            }
        }

        private synchronized void addEntry(Handler<T> handler, boolean once) {
            for (Entry<T> entry : _entries) {
                if (entry.handler.equals(handler)) {
                    return;
                }
            }
            _entries.add(new Entry<T>(handler, once));
        }
    }
}

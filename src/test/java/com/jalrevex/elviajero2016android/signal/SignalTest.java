/*
 * Exercises a signal from SignalFactory through recording handlers that each append "name:data" to
 * a shared list, so every test asserts the exact order of handler calls. The tests cover one-shot
 * handlers, changes to the handler set made from inside a dispatch, and a one-shot handler raced
 * by several dispatching threads.
 */
package com.jalrevex.elviajero2016android.signal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SignalTest {

    private final SignalFactory.SignalImpl<String> _signal = new SignalFactory().createSignal();
    private final List<String> _calls = new ArrayList<String>();

    private Signal.Handler<String> recorder(final String name) {
        return data -> _calls.add(name + ":" + data);
    }

    @Test
    public void addOnceHandlerRunsForOneDispatchOnly() {
        _signal.addOnce(recorder("once"));
        _signal.add(recorder("always"));
        _signal.dispatch("1");
        _signal.dispatch("2");
        assertEquals(List.of("once:1", "always:1", "always:2"), _calls);
    }

    @Test
    public void handlersAddedOrRemovedDuringDispatchTakeEffectNextTime() {
        final Signal.Handler<String> late = recorder("late");
        // This handler removes itself and adds late while the first dispatch runs; the expected
        // list shows the first dispatch is unaffected (other:1 still runs, no late:1) and both
        // changes apply to the second.
        _signal.add(new Signal.Handler<String>() {
            @Override
            public void onDispatch(String data) {
                _calls.add("self:" + data);
                _signal.remove(this);
                _signal.add(late);
            }
        });
        _signal.add(recorder("other"));
        _signal.dispatch("1");
        _signal.dispatch("2");
        assertEquals(List.of("self:1", "other:1", "other:2", "late:2"), _calls);
    }

    @Test
    public void addOnceHandlerRunsOnceUnderConcurrentDispatches() throws InterruptedException {
        // Repeated 100 times because a race between the four dispatching threads may show only in
        // some rounds; each round adds a fresh one-shot handler and expects exactly one call.
        for (int round = 0; round < 100; round++) {
            final AtomicInteger count = new AtomicInteger();
            _signal.addOnce(data -> count.incrementAndGet());
            List<Thread> threads = new ArrayList<Thread>();
            for (int i = 0; i < 4; i++) {
                Thread thread = new Thread(() -> _signal.dispatch("x"));
                threads.add(thread);
                thread.start();
            }
            for (Thread thread : threads) {
                thread.join();
            }
            assertEquals(1, count.get());
        }
    }
}

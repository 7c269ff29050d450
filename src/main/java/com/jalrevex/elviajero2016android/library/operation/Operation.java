/*
 * Subclasses supply doWork, and callers set any owner before calling start with a
 * BackgroundExecutor. start refuses a second call under the object's lock, registers with the
 * owner on the calling thread, then queues one task. That task's finally block leaves the owner
 * and fires both signals whether doWork returned, threw or was skipped. The cancel flag and the
 * stored throwable cross threads, so both are volatile.
 */
package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ModificationKey;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;

import java.util.UUID;

/**
 * An asynchronous model operation. It starts once: it registers with its owner (a state-changing one
 * then receives the owner's key), runs doWork on the executor unless it was cancelled, keeps what
 * doWork threw, then leaves its owner and dispatches the removed and work-done signals.
 */
public abstract class Operation<T> {
    /**
     * Null until provideKey sets it. Subclasses pass it to model changes inside doWork, as SignIn
     * does with Folio.updateWith.
     */
    protected ModificationKey _key;
    private final boolean _stateChanging;
    private final String _id = UUID.randomUUID().toString();
    private OperationOwner _owner;
    private boolean _started;
    /**
     * cancel may run on any thread while the worker reads this flag.
     */
    private volatile boolean _cancelled;
    private volatile Throwable _throwable;
    private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<T>>();
    private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = new SignalFactory.SignalImpl<Operation<T>>();

    protected Operation(boolean stateChanging) {
        _stateChanging = stateChanging;
    }

    /** Called by OperationFactory once the graph has injected the operation. */
    public void postConstruct() {
    }

    protected void setOwner(OperationOwner owner) {
        _owner = owner;
    }

    protected abstract void doWork() throws Throwable;

    public void start(BackgroundExecutor executor) throws DoubleStartException {
        // The check and the set share one lock, so two concurrent start calls cannot both pass.
        synchronized (this) {
            if (_started) throw new DoubleStartException();
            _started = true;
        }
        // Registration happens before the task is queued, so operationComplete cannot reach the
        // owner ahead of registerOperation.
        if (_owner != null) _owner.registerOperation(this);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancel only skips doWork if it lands before the task runs. A cancelled
                    // operation still completes and dispatches both signals, and a running doWork
                    // can poll isCancelled.
                    if (!_cancelled) doWork();
                } catch (Throwable t) {
                    _throwable = t;
                    DpsLog.e(DpsLogCategory.MODEL, t, "%s failed", getClass().getSimpleName());
                } finally {
                    // The owner is updated first, so handlers of either signal already see it
                    // without this operation.
                    if (_owner != null) _owner.operationComplete(Operation.this);
                    _removedSignal.dispatch(Operation.this);
                    _workDoneSignal.dispatch(Operation.this);
                }
            }
        });
    }

    public void cancel() {
        _cancelled = true;
    }

    protected boolean isCancelled() {
        return _cancelled;
    }

    public boolean isStateChanging() {
        return _stateChanging;
    }

    public void provideKey(ModificationKey key) {
        _key = key;
    }

    public String getId() {
        return _id;
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }

    public static class DoubleStartException extends Exception {
        public DoubleStartException() {
            super("The operation was already started");
        }
    }
}

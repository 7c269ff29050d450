/*
 * Tracks one content's lifecycle state and ready state and announces ready-state changes to
 * registered handlers. Subclasses override onNear, onInView, onFar and onExitFar, call the super
 * method so setState records and logs the move, and add their own loading or releasing around it.
 * Ready-state changes go through setReadyState, which stores the value and dispatches the content
 * once per real change. Focus and a set of visibility blockers are kept alongside for subclasses
 * and callers to read.
 */
package com.jalrevex.elviajero2016android.content.delegates;

import com.jalrevex.elviajero2016android.content.IContent;
import com.jalrevex.elviajero2016android.content.LoadPriority;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * The lifecycle state machine of one content. Content views subclass it to load in onNear/onInView
 * and release in onExitFar, and call setReadyState as their layers arrive.
 */
public class ContentLifecycleDelegate implements IContentLifecycle {
    /**
     * Changes only through setState, which the four lifecycle callbacks call; it starts UNLOADED.
     */
    protected LifecycleState _state = LifecycleState.UNLOADED;
    protected final IContent _content;
    protected boolean _isFocused;
    /**
     * Owners that keep the content hidden; removeVisibilityBlocker reports whether none remain.
     */
    protected final Set<Object> _visibilityBlockers = new HashSet<>();
    private final LoadPriority.ContentType _contentType;
    private final SignalFactory.SignalImpl<IContent> _readySignal;
    /**
     * Volatile so a read on another thread sees the latest value written by setReadyState.
     */
    private volatile ReadyState _readyState = ReadyState.NOT_READY;

    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        _content = content;
        _contentType = contentType;
        _readySignal = signalFactory.createSignal();
    }

    public LifecycleState getState() {
        return _state;
    }

    public ReadyState getReadyState() {
        return _readyState;
    }

    /**
     * Dispatches only on a real change, so setting the same value twice fires handlers once.
     * Handlers get the content, not the state, and must call getReadyState to learn it.
     */
    public void setReadyState(ReadyState readyState) {
        if (_readyState != readyState) {
            _readyState = readyState;
            _readySignal.dispatch(_content);
        }
    }

    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readySignal.add(handler);
    }

    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readySignal.remove(handler);
    }

    public void onInView() {
        setState(LifecycleState.IN_VIEW);
    }

    /**
     * The distance and location are ignored here; overriding subclasses still receive them.
     */
    public void onNear(int from, WindowLocation location) {
        setState(LifecycleState.NEAR);
    }

    public void onFar(int from, WindowLocation location) {
        setState(LifecycleState.FAR);
    }

    public void onExitFar() {
        // State goes to UNLOADED before the ready state resets, so handlers fired by that reset
        // already see UNLOADED; a READY content leaving fires one dispatch, a NOT_READY one fires
        // none.
        setState(LifecycleState.UNLOADED);
        setReadyState(ReadyState.NOT_READY);
    }

    public boolean isFocused() {
        return _isFocused;
    }

    public void onFocus() {
        _isFocused = true;
    }

    public void onUnfocus() {
        _isFocused = false;
    }

    /**
     * Removing an owner that is not in the set changes nothing but still reports whether the set
     * is empty.
     */
    public boolean removeVisibilityBlocker(Object owner) {
        _visibilityBlockers.remove(owner);
        return _visibilityBlockers.isEmpty();
    }

    private void setState(LifecycleState state) {
        // Logged before the assignment so the message shows the old state and then the new one.
        DpsLog.v(DpsLogCategory.FOLIO_VIEW, "%s %s: %s -> %s", _contentType, _content.getClass().getSimpleName(), _state, state);
        _state = state;
    }
}

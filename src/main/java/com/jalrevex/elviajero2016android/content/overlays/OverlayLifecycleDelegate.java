/*
 * Adds overlay-specific behaviour to the generic content lifecycle: registration with a binding
 * service and an optional delayed auto-start. The overlay is registered on the in-view, near and
 * far transitions, and unregistered on exit-far, which also removes the activity-paused handler.
 * Auto-start schedules at most one DelayedStarter at a time. The starter calls the onAutoStart
 * hook only if the state is IN_VIEW, the overlay is focused and no visibility blockers remain,
 * both when it is scheduled and when it fires. Near, far, exit-far and the pausing of a
 * FolioActivity cancel a start that has not fired; unfocus discards the starter outright.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.app.Activity;

import com.jalrevex.elviajero2016android.content.LoadPriority;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.folioview.FolioActivity;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate
{
    /**
     * _starter holds the current starter, whether pending or already fired. While it is non-null,
     * autoStart schedules nothing new. A null _bindingService turns registration into a no-op.
     */
    private OverlayBindingActionService _bindingService;
    private boolean _autoStart;
    private int _autoStartDelay;
    private Executor _executor;
    private DelayedStarter _starter;
    private final ActivityLifecycleService _activityLifecycleService;
    private final Signal.Handler<Activity> _activityPausedHandler;

    /**
     * When activityLifecycleService is null, no pause handler is installed, and exit-far has
     * nothing to remove.
     */
    public OverlayLifecycleDelegate(IOverlayView view, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(view, LoadPriority.ContentType.OVERLAY, signalFactory);
        _bindingService = bindingService;
        _autoStart = autoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;

        if (activityLifecycleService != null){
            _activityLifecycleService = activityLifecycleService;
            // Only pauses of FolioActivity cancel a pending start; other activities are ignored.
            _activityPausedHandler = new Signal.Handler<Activity>() {
                @Override
                public void onDispatch(Activity activity) {
                    if (activity instanceof FolioActivity) cancelAutoStart();
                }
            };
            activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        }
        else{
            _activityLifecycleService = null;
            _activityPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView view, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        this(view, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
    }

    /**
     * This form never auto-starts and has no executor or lifecycle service.
     */
    public OverlayLifecycleDelegate(IOverlayView view, OverlayBindingActionService bindingService, SignalFactory signalFactory)
    {
        this(view, bindingService, false, 0, null, null, signalFactory);
    }

    @Override
    public void onInView()
    {
        // Auto-start is tried last, so that canAutoStart sees the state left by super.onInView.
        registerWithBindingService();
        super.onInView();
        autoStart();
    }

    /**
     * Runs on the executor's thread when one is used. It runs on the caller's thread when the
     * delay is zero or less and there is no executor.
     */
    public void onAutoStart()
    {
        // subclasses implement
    }

    /**
     * Does not call onAutoStart. It only cancels a pending auto-start so that it will not fire
     * after a manual start; outside IN_VIEW it just logs an error.
     */
    public void manuallyStart()
    {
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW){
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
        }
        else{
            cancelAutoStart();
        }
    }

    @Override
    public void onNear(int from, WindowLocation location)
    {
        registerWithBindingService();
        super.onNear(from, location);
        cancelAutoStart();
    }

    @Override
    public void onFar(int from, WindowLocation location)
    {
        registerWithBindingService();
        super.onFar(from, location);
        cancelAutoStart();
    }

    @Override
    public void onExitFar()
    {
        // Cancels any pending start and unregisters, then detaches from the pause signal so the
        // handler no longer runs for this delegate.
        super.onExitFar();
        cancelAutoStart();
        unregisterWithBindingService();
        if (_activityLifecycleService != null){
            _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        }
    }

    @Override
    public void onFocus()
    {
        super.onFocus();
        autoStart();
    }

    @Override
    public void onUnfocus()
    {
        super.onUnfocus();
        // Unlike the cancel path, this drops the starter even if it already fired. The next focus
        // can therefore auto-start again.
        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object owner)
    {
        // Removing a blocker may make canAutoStart true, so auto start is retried. A starter that
        // a blocker held back has not fired, so it is dropped first.
        boolean isEmpty = super.removeVisibilityBlocker(owner);
        cancelAutoStart();
        autoStart();
        return isEmpty;
    }

    protected boolean canAutoStart()
    {
        // All three conditions must hold, both when the start is scheduled and again when the
        // starter fires.
        return (_state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty());
    }

    /**
     * run and cancel share this object's monitor. wait releases the monitor, so cancel can set
     * _canceled and wake the waiting thread early.
     */
    private class DelayedStarter implements Runnable
    {
        private int _delay;
        private boolean _canceled = false;
        private boolean _hasStarted = false;

        public DelayedStarter(int delay)
        {
            _delay = delay;
        }

        @Override
        public synchronized void run()
        {
            if (_delay > 0)
            {
                // An interrupt ends the wait early, and run continues to the checks below.
                try { wait(_delay); } catch (InterruptedException e) { /* no-op */ }
            }

            // State, focus and visibility blockers are checked again at fire time.
            if (!_canceled && canAutoStart())
            {
                _hasStarted = true;
                onAutoStart();
            }
        }

        public synchronized boolean cancel()
        {
            _canceled = true;
            notifyAll();

            // Returns true only if onAutoStart has not been entered. Because run holds the monitor
            // while calling it, cancel blocks until a running onAutoStart returns.
            return !_hasStarted;
        }
    }

    private void autoStart()
    {
        if (_autoStart)
        {
            if (_starter == null && canAutoStart())
            {
                // A delay of zero or less runs on the executor when there is one, otherwise inline
                // before autoStart returns.
                if (_autoStartDelay <= 0)
                {
                    _starter = new DelayedStarter(0);

                    if (_executor != null)
                    {
                        _executor.execute(_starter);
                    }
                    else
                    {
                        _starter.run();
                    }
                }
                else
                {
                    // A positive delay is always handed to _executor, so the wait happens off the
                    // calling thread.
                    _starter = new DelayedStarter(_autoStartDelay);
                    _executor.execute(_starter);
                }
            }
        }
    }

    protected void resetAutoStart()
    {
        if (_starter != null)
        {
            _starter.cancel();
            _starter = null;
        }
    }

    /**
     * Clears _starter only if it had not fired. A starter that already fired stays in place, so
     * autoStart cannot fire twice until resetAutoStart clears it.
     */
    private void cancelAutoStart()
    {
        if (_starter != null && _starter.cancel())
        {
            _starter = null;
        }
    }

    private void registerWithBindingService()
    {
        if (_bindingService != null)
        {
            // The cast holds because every constructor takes an IOverlayView as the content.
            Article article = ((IOverlayView) _content).getArticle();
            Overlay overlay = ((IOverlayView) _content).getData();

            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService()
    {
        if (_bindingService != null)
        {
            Article article = ((IOverlayView) _content).getArticle();
            Overlay overlay = ((IOverlayView) _content).getData();

            _bindingService.unregisterOverlay(article, overlay);
        }
    }
}

/*
 * Shows one child state of a multi-state overlay at a time and switches between them through
 * binding actions or a timed slideshow. The constructor builds one StateView per state and stacks
 * them hidden. It adds every state's contents to a group lifecycle delegate, then restores the
 * index saved in the data store or falls back to the overlay's initial state. executeAction passes
 * its work to ThreadUtils.runOnUiThread. The slideshow is a Runnable on a main-looper Handler that
 * reposts itself and steps through changeState until the last state. _current, _slideshow and
 * _slideshowDelegate are shared by actions, the slideshow task and the lifecycle callbacks, so a
 * new action or an unfocus stops a running slideshow first.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrevex.elviajero2016android.analytics.overlays.OverlayTracker;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.overlays.binding.IOverlayActionTarget;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.foliomodel.MultiStateOverlay;
import com.jalrevex.elviajero2016android.foliomodel.OnEventOverlayBinding;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.OverlayAction;
import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of its states at a time. As an action target it goes to a state, to the next or the
 * previous one, or plays a slideshow; the current state is kept in the article's data store.
 */
public class MultiStateOverlayView extends FrameLayout implements IOverlayView, IOverlayActionTarget {

    /**
     * Makes the slideshow task: it shows the states up to the last one, one interval apart, then
     * tells the slideshow's delegate (null for an auto start) that it is done.
     */
    public static class PlaySlideshowTaskFactory {
        /**
         * The task reads the view's private fields directly, which a nested class may do, and
         * reposts itself after each step. With 3 states starting at 0, the first run shows 1 and
         * the second shows 2. The third run finds the last state, clears _slideshow and reports
         * done.
         */
        Runnable createTask(final MultiStateOverlayView view) {
            return new Runnable() {
                @Override
                public void run() {
                    if (view._current < view._states.size() - 1) {
                        view.changeState(view._current + 1);
                        view._handler.postDelayed(this, view._overlay.slideshowInterval);
                    } else {
                        // Clearing _slideshow before done() leaves a later stopSlideshow nothing
                        // to cancel, so the same delegate is not also canceled.
                        view._slideshow = null;
                        if (view._slideshowDelegate != null) view._slideshowDelegate.done();
                    }
                }
            };
        }
    }

    private final Article _article;
    private final MultiStateOverlay _overlay;
    private final IOverlayDataStore _dataStore;
    private final PlaySlideshowTaskFactory _slideshowFactory;
    private final ThreadUtils _threadUtils;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<StateView> _states = new ArrayList<StateView>();
    private final OverlayGroupLifecycleDelegate _delegate;
    /**
     * -1 means no state is shown; it stays -1 if neither the saved index nor the initial index is
     * in range.
     */
    private int _current = -1;
    /**
     * Non-null only while a slideshow is scheduled; stopSlideshow uses it as the sign that a
     * callback must be removed and a delegate canceled.
     */
    private Runnable _slideshow;
    private ExecutionDelegate _slideshowDelegate;

    public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation, OverlayFactory factory, ActivityLifecycleService activityLifecycleService, PlaySlideshowTaskFactory slideshowFactory, SignalFactory signalFactory, ThreadUtils threadUtils, OverlayBindingActionService bindingService) {
        super(context);
        _article = article;
        _overlay = overlay;
        _dataStore = dataStore;
        _slideshowFactory = slideshowFactory;
        _threadUtils = threadUtils;
        _delegate = new OverlayGroupLifecycleDelegate(this, bindingService, overlay.autoStart, activityLifecycleService, signalFactory) {
            @Override
            public void onAutoStart() {
                playSlideshow(null);
            }

            @Override
            public void onUnfocus() {
                // The group delegate unfocuses the children first, then the slideshow stops so no
                // further state change is posted while unfocused.
                super.onUnfocus();
                stopSlideshow();
            }
        };
        OverlayTracker tracker = new OverlayTracker(overlay.id, OverlayType.MULTISTATE);
        for (MultiStateOverlay.State state : overlay.states) {
            StateView stateView = factory.createStateView(context, article, state, dataStore, orientation, tracker);
            stateView.setVisibility(INVISIBLE);
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            _states.add(stateView);
            // The contents of every state join the group delegate, not only the visible one's, so
            // hidden states get the same lifecycle calls.
            _delegate._children.addAll(stateView.contents);
        }
        Object saved = dataStore.getOverlayState(overlay.id);
        // A stored value that is not an Integer falls back to initialState. showState, unlike
        // changeState, does not call onShown, so the restore is not reported to the tracker.
        showState(saved instanceof Integer ? (Integer) saved : overlay.initialState);
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = _states.size();
                // The slideshow keeps this delegate and calls done() only on reaching the last
                // state, so this branch returns without calling it.
                if (action.type == OverlayAction.Type.PLAY_SLIDESHOW) {
                    playSlideshow(delegate);
                    return;
                }
                // Any other action first ends a running slideshow, which cancels that slideshow's
                // own delegate before this action is reported done.
                stopSlideshow();
                if (action.type == OverlayAction.Type.GO_TO_STATE) {
                    // changeState ignores an out-of-range stateIndex or the current index, yet the
                    // action is still reported done.
                    changeState(action.stateIndex);
                } else if (action.type == OverlayAction.Type.NEXT_STATE) {
                    // Wraps around: with 3 states, NEXT from 2 gives (2+1)%3 = 0, and PREVIOUS
                    // from 0 gives (0-1+3)%3 = 2. Adding count keeps the left operand
                    // non-negative.
                    changeState((_current + 1) % count);
                } else if (action.type == OverlayAction.Type.PREVIOUS_STATE) {
                    changeState((_current - 1 + count) % count);
                }
                // Action types not handled above change nothing but are still reported done.
                delegate.done();
            }
        });
    }

    private void playSlideshow(ExecutionDelegate delegate) {
        stopSlideshow();
        // From the last state, a replay begins again at the first state.
        if (_current >= _states.size() - 1) changeState(0);
        // stopSlideshow has already canceled any earlier delegate, so only the new one is kept.
        _slideshowDelegate = delegate;
        _slideshow = _slideshowFactory.createTask(this);
        // The first step comes one interval after the start, not at once.
        _handler.postDelayed(_slideshow, _overlay.slideshowInterval);
    }

    /** A running slideshow stops, and its action is canceled. */
    private void stopSlideshow() {
        if (_slideshow != null) {
            _handler.removeCallbacks(_slideshow);
            _slideshow = null;
            if (_slideshowDelegate != null) _slideshowDelegate.cancel();
        }
    }

    private void changeState(int index) {
        // Skips out-of-range and unchanged indices, so onShown fires only on a real switch.
        if (index >= 0 && index < _states.size() && index != _current) {
            showState(index);
            _states.get(index).onShown();
        }
    }

    private void showState(int index) {
        if (index < 0 || index >= _states.size()) return;
        // Hides the previous state only if one is shown; on the first call _current is -1.
        if (_current >= 0) _states.get(_current).setVisibility(INVISIBLE);
        _current = index;
        _states.get(index).setVisibility(VISIBLE);
        // Saving each shown index lets a rebuilt view restore it in the constructor.
        _dataStore.setOverlayState(_overlay.id, index);
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _delegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}

/*
 * Stacks up to three AssetView layers in a FrameLayout and derives one ready state from theirs. It
 * is READY when the foreground has rendered, BACKGROUND_READY when only the background has, and
 * otherwise NOT_READY. Lifecycle calls on this view are forwarded to each layer, except that the
 * viewport layer is sent far while the tile is only near, so it renders only in view. Each layer's
 * ready signal runs updateReadyState, which fades the foreground in when this view first turns
 * READY and hides it again when it stops being ready.
 */
package com.jalrevex.elviajero2016android.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.ReadyState;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

/**
 * Tile content in up to three stacked layers: a thumbnail background, the asset itself (faded in
 * once rendered) and a sharper viewport layer rendered only while in view.
 */
public class CrossfadeView extends FrameLayout implements IContent {
    private static final int DEFAULT_FADE_MS = 300;

    private final AssetView _background;
    private final AssetView _foreground;
    private final AssetView _viewport;
    private final int _fadeMs;
    private final ContentLifecycleDelegate _delegate;

    /**
     * @param fadeMs how long the foreground fades in; negative for the default
     */
    public CrossfadeView(Context context, LoadPriority.ContentType contentType, AssetView background, AssetView foreground, AssetView viewport, SignalFactory signalFactory, int fadeMs) {
        super(context);
        _background = background;
        _foreground = foreground;
        _viewport = viewport;
        // For example, -1 gives 300 ms, while 0 makes the fade instant.
        _fadeMs = fadeMs < 0 ? DEFAULT_FADE_MS : fadeMs;
        // One handler serves all layers; it ignores which layer fired and recomputes from all of
        // them.
        Signal.Handler<IContent> layerHandler = new Signal.Handler<IContent>() {
            @Override
            public void onDispatch(IContent layer) {
                updateReadyState();
            }
        };
        // Background and viewport may be null; the foreground is dereferenced without a check, so
        // it must be non-null.
        for (AssetView layer : new AssetView[] {background, foreground, viewport}) {
            if (layer != null) {
                // Added in this order, so the viewport draws on top and the background underneath.
                addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                layer.getLifecycleDelegate().addReadyToDisplayHandler(layerHandler);
            }
        }
        // The foreground starts invisible; updateReadyState fades it in once it has rendered.
        _foreground.setAlpha(0f);
        _delegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                if (_background != null) _background.getLifecycleDelegate().onInView();
                _foreground.getLifecycleDelegate().onInView();
                if (_viewport != null) _viewport.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                if (_background != null) _background.getLifecycleDelegate().onNear(from, location);
                _foreground.getLifecycleDelegate().onNear(from, location);
                // Near is not in view, so the viewport is told far and drops its bitmap.
                if (_viewport != null) _viewport.getLifecycleDelegate().onFar(from, location);
            }

            @Override
            public void onFar(int from, WindowLocation location) {
                super.onFar(from, location);
                if (_background != null) _background.getLifecycleDelegate().onFar(from, location);
                _foreground.getLifecycleDelegate().onFar(from, location);
                if (_viewport != null) _viewport.getLifecycleDelegate().onFar(from, location);
            }

            @Override
            public void onExitFar() {
                if (_background != null) _background.getLifecycleDelegate().onExitFar();
                _foreground.getLifecycleDelegate().onExitFar();
                if (_viewport != null) _viewport.getLifecycleDelegate().onExitFar();
                // The layers are torn down first, then this view's own delegate.
                super.onExitFar();
            }
        };
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _delegate;
    }

    @Override
    public View getView() {
        return this;
    }

    private void updateReadyState() {
        if (_foreground.getLifecycleDelegate().getReadyState() == ReadyState.READY) {
            // The fade starts only on the change into READY, so repeated ready dispatches do not
            // restart the animation.
            if (_delegate.getReadyState() != ReadyState.READY) {
                _foreground.animate().alpha(1f).setDuration(_fadeMs);
            }
            _delegate.setReadyState(ReadyState.READY);
        } else {
            // Hidden at once, with no fade, whenever the foreground loses its bitmap.
            _foreground.setAlpha(0f);
            boolean backgroundReady = _background != null && _background.getLifecycleDelegate().getReadyState() == ReadyState.READY;
            // The viewport layer's state never affects this view's state.
            _delegate.setReadyState(backgroundReady ? ReadyState.BACKGROUND_READY : ReadyState.NOT_READY);
        }
    }
}

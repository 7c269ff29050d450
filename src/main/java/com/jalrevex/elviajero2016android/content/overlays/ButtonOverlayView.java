/*
 * Shows a button overlay as a two-state image and runs its click actions. The lifecycle delegate
 * loads the images when the content comes near or into view and drops them when it leaves the far
 * range. loadImages picks the orientation's normal and down assets, renders each through
 * RendererFactory at the overlay's bounds, and joins them in a StateListDrawable so the pressed
 * state shows the down image. A click records a start with the tracker, then builds a task for
 * each CLICK binding and hands each non-null task to the background executor.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.analytics.overlays.OverlayTracker;
import com.jalrevex.elviajero2016android.content.RendererFactory;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayActionTasks;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.Asset;
import com.jalrevex.elviajero2016android.foliomodel.ButtonOverlay;
import com.jalrevex.elviajero2016android.foliomodel.OnEventOverlayBinding;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.BitmapUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/** Shows its normal image, and its down image while pressed; a click runs its CLICK bindings on the background executor. */
public class ButtonOverlayView extends ImageView implements IOverlayView, View.OnClickListener {
    /**
     * Filled by the inject call in the constructor, before any click can reach onClick.
     */
    @Inject BackgroundExecutor _executor;

    private final Article _article;
    private final ButtonOverlay _overlay;
    private final Orientation _orientation;
    private final OverlayBindingActionService _bindingService;
    private final RendererFactory _rendererFactory;
    private final OverlayTracker _tracker;
    private final OverlayLifecycleDelegate _delegate;

    public ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation, OverlayBindingActionService bindingService, RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils, BitmapUtils bitmapUtils) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _overlay = overlay;
        _orientation = orientation;
        _bindingService = bindingService;
        _rendererFactory = rendererFactory;
        // Keyed by the overlay id; callers reach it through getTracker.
        _tracker = new OverlayTracker(overlay.id, OverlayType.BUTTON);
        setScaleType(ScaleType.FIT_XY);
        setContentDescription(overlay.contentDescriptionForAutomation);
        setOnClickListener(this);
        // Built without auto-start arguments, unlike the audio and sequence overlays.
        _delegate = new OverlayLifecycleDelegate(this, bindingService, signalFactory) {
            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                loadImages();
            }

            @Override
            public void onInView() {
                super.onInView();
                loadImages();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                // Clearing the drawable lets loadImages build the images again on the next
                // approach, since it skips work while a drawable is set.
                setImageDrawable(null);
            }
        };
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }

    @Override
    public void onClick(View view) {
        // The start is recorded before any action task is made.
        _tracker.trackStart(true);
        for (OnEventOverlayBinding binding : _overlay.bindings) {
            if (binding.type == OnEventOverlayBinding.Type.CLICK) {
                // Only CLICK bindings become tasks; a null task is skipped, and the rest run on
                // the executor, not on the UI thread.
                Runnable task = OverlayActionTasks.createTaskForAction(binding.action, this, _overlay.id, binding.type, _bindingService);
                if (task != null) _executor.execute(task);
            }
        }
    }

    private void loadImages() {
        // Runs on both onNear and onInView, so this guard keeps the second call from rendering
        // again.
        if (getDrawable() != null) return;
        boolean portrait = _orientation == Orientation.PORTRAIT;
        BitmapDrawable normal = drawable(portrait ? _overlay.portraitNormalAsset : _overlay.landscapeNormalAsset);
        BitmapDrawable down = drawable(portrait ? _overlay.portraitDownAsset : _overlay.landscapeDownAsset);
        // When neither asset renders, no drawable is set and the next lifecycle call tries again.
        if (normal != null || down != null) {
            StateListDrawable states = new StateListDrawable();
            // The pressed state goes in first because a StateListDrawable uses the first matching
            // entry, and the empty state set that follows matches every state.
            if (down != null) states.addState(new int[] { android.R.attr.state_pressed }, down);
            if (normal != null) states.addState(new int[0], normal);
            setImageDrawable(states);
        }
    }

    private BitmapDrawable drawable(Asset asset) {
        Rect bounds = _overlay.getBounds(_orientation);
        // No asset or no bounds for this orientation gives no drawable.
        if (asset == null || bounds == null) return null;
        // Rendered at the bounds size, except that a raster asset carrying its own dimension
        // decodes at that dimension instead.
        Bitmap bitmap = _rendererFactory.rendererForAsset(_article, asset).render(bounds.width(), bounds.height());
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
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

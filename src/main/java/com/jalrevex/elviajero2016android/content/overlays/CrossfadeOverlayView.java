/*
 * Layers up to three image views for one image overlay in a FrameLayout and puts each present one
 * under a group lifecycle delegate, so lifecycle events reach every layer. Layers are added as
 * background, near and then viewport, so later ones draw over earlier ones and each fades in over
 * those below.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrevex.elviajero2016android.content.LoadPriority;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.foliomodel.ImageOverlay;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

/** Stacks an image overlay's background, near and viewport layers; each fades in over the one below as it renders. */
public class CrossfadeOverlayView extends FrameLayout implements IOverlayView {
    private final Article _article;
    private final ImageOverlay _overlay;
    private final OverlayGroupLifecycleDelegate _delegate;

    public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, ImageOverlayView background, ImageOverlayView near, ImageOverlayView viewport, SignalFactory signalFactory, Article article, ImageOverlay overlay, int index) {
        super(context);
        _article = article;
        _overlay = overlay;
        // The group delegate is built with no binding service and no auto-start.
        _delegate = new OverlayGroupLifecycleDelegate(this, null, false, null, signalFactory);
        // Order matters: the FrameLayout draws later children on top, so the viewport layer covers
        // the near layer, which covers the background. Null layers are skipped and not added as
        // children.
        for (ImageOverlayView layer : new ImageOverlayView[] { background, near, viewport }) {
            if (layer != null) {
                addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                _delegate._children.add(layer);
            }
        }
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

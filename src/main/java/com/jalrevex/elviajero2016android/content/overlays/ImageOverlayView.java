/*
 * Shows one image layer of an image overlay through a renderer supplied by the caller. Its plain
 * lifecycle delegate renders the image when the content comes into view, or earlier when it comes
 * near if usesNearBitmap is set, and clears it when the content leaves the far range. A rendered
 * bitmap fades in from transparent and marks the layer READY, which dispatches its ready signal.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.jalrevex.elviajero2016android.content.LoadPriority;
import com.jalrevex.elviajero2016android.content.RendererFactory;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.Asset;
import com.jalrevex.elviajero2016android.foliomodel.ImageOverlay;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

/**
 * One image layer of an image overlay: its renderer draws the asset at the overlay's size when the
 * content comes near (or only in view, for layers that use no near bitmap) and fades it in.
 */
public class ImageOverlayView extends ImageView implements IOverlayView {
    private final Article _article;
    private final ImageOverlay _overlay;
    private final Rect _bounds;
    private final RendererFactory.Renderer _renderer;
    private final ContentLifecycleDelegate _delegate;

    public ImageOverlayView(Context context, Article article, ImageOverlay overlay, Asset asset, Orientation orientation, RendererFactory.Renderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory, final boolean usesNearBitmap) {
        super(context);
        _article = article;
        _overlay = overlay;
        _bounds = overlay.getBounds(orientation);
        _renderer = renderer;
        setScaleType(ScaleType.FIT_XY);
        // A plain ContentLifecycleDelegate, so this layer has no bindings or auto-start of its
        // own.
        _delegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                // Without a near bitmap, rendering waits for onInView.
                if (usesNearBitmap) load();
            }

            @Override
            public void onInView() {
                super.onInView();
                load();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                // Clearing the drawable lets load render again when the content returns.
                setImageDrawable(null);
            }
        };
    }

    private void load() {
        // Skips work once a drawable is set, so onNear and onInView together render only once.
        if (getDrawable() == null && _bounds != null) {
            // A null result leaves the layer NOT_READY, and the next lifecycle call tries again.
            Bitmap bitmap = _renderer.render(_bounds.width(), _bounds.height());
            if (bitmap != null) {
                // The view is made transparent before the bitmap is set so the fade starts from
                // nothing; READY is set at once, not when the fade ends.
                setAlpha(0f);
                setImageBitmap(bitmap);
                animate().alpha(1f);
                _delegate.setReadyState(IContentLifecycle.ReadyState.READY);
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

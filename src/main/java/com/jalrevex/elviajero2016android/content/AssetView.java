/*
 * Shows one asset as a bitmap in an ImageView, driven by a ContentLifecycleDelegate. Entering view
 * or the near zone renders the bitmap through the renderer; moving far or leaving the far zone
 * clears it. The delegate's ready state tracks whether a bitmap is showing, and containers such as
 * CrossfadeView listen to that state.
 */
package com.jalrevex.elviajero2016android.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.ReadyState;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.Asset;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

/**
 * One rendered layer of an asset: it renders while near or in view and lets the bitmap go when
 * far. It is ready once its bitmap is shown.
 */
public class AssetView extends ImageView implements IContent {
    private final Asset _asset;
    private final RendererFactory.Renderer _renderer;
    private final ContentLifecycleDelegate _delegate;

    public AssetView(Context context, Asset asset, RendererFactory.Renderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        super(context);
        _asset = asset;
        _renderer = renderer;
        setScaleType(ScaleType.FIT_CENTER);
        _delegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                load();
            }

            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                load();
            }

            @Override
            public void onFar(int from, WindowLocation location) {
                super.onFar(from, location);
                release();
            }

            @Override
            public void onExitFar() {
                release();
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

    private void load() {
        // READY means a bitmap is already showing, so repeated onNear and onInView calls do not
        // render again.
        if (_delegate.getReadyState() == ReadyState.READY) return;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Before layout the view measures 0×0, so the render falls back to the screen size; for
        // example, a view not yet laid out on a 1080×1920 screen renders at 1080×1920.
        Bitmap bitmap = _renderer.render(getWidth() > 0 ? getWidth() : metrics.widthPixels, getHeight() > 0 ? getHeight() : metrics.heightPixels);
        if (bitmap != null) {
            setImageBitmap(bitmap);
            _delegate.setReadyState(ReadyState.READY);
        } else {
            // A null render leaves the ready state unchanged, so the next onNear or onInView tries
            // again.
            setContentDescription("Cannot show " + _asset.uri);
        }
    }

    private void release() {
        // Dropping the bitmap and marking NOT_READY makes the next load render afresh instead of
        // returning early.
        setImageBitmap(null);
        _delegate.setReadyState(ReadyState.NOT_READY);
    }
}

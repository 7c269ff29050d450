/*
 * Shows a pannable image: the image decodes when the content comes near or into view, is scaled so
 * it covers the overlay's bounds, and is placed with an image matrix. Touch moves feed panBy,
 * which clamps the offset so no gap opens at any edge. Leaving the far range drops the bitmap, and
 * the next load decodes it again.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.ImagePanOverlay;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

/** Shows its image scaled to cover the bounds; dragging pans it, up to its edges. */
public class ImagePanOverlayView extends ImageView implements IOverlayView {
    private final Article _article;
    private final ImagePanOverlay _overlay;
    private final Rect _bounds;
    private final ContentLifecycleDelegate _delegate;
    private Bitmap _bitmap;
    /**
     * _scale is set by load; _x and _y are the image offset, kept between the bounds minus the
     * scaled size and zero; _lastX and _lastY hold the previous touch point.
     */
    private float _scale, _x, _y, _lastX, _lastY;

    public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation, SignalFactory signalFactory) {
        super(context);
        _article = article;
        _overlay = overlay;
        _bounds = overlay.getBounds(orientation);
        setScaleType(ScaleType.MATRIX);
        _delegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                load();
            }

            @Override
            public void onInView() {
                load();
                super.onInView();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _bitmap = null;
                setImageDrawable(null);
            }
        };
    }

    private void load() {
        // Loads once; missing bounds or image uri leave the view empty.
        if (_bitmap != null || _bounds == null || _overlay.imageUri == null) return;
        // Decoded at full resolution; a failed decode returns null and leaves the view empty.
        _bitmap = BitmapFactory.decodeFile(_overlay.imageUri.getPath());
        if (_bitmap == null) return;
        // The larger ratio makes the image cover both sides: bounds 400x300 and a bitmap 800x400
        // give max(0.5, 0.75) = 0.75, a 600x300 image.
        _scale = Math.max(_bounds.width() / (float) _bitmap.getWidth(), _bounds.height() / (float) _bitmap.getHeight());
        setImageBitmap(_bitmap);
        // A zero move clamps the kept offset to the new image and applies the first matrix.
        panBy(0, 0);
    }

    /** Moves the image by the given distance, keeping the bounds covered. */
    private void panBy(float dx, float dy) {
        if (_bitmap == null) return;
        // With width 400 and scaled width 600 the offset stays in [-200, 0]: at -150 a move of
        // -100 stops at -200; an image exactly as tall as the bounds keeps _y at 0.
        _x = Math.max(_bounds.width() - _bitmap.getWidth() * _scale, Math.min(0, _x + dx));
        _y = Math.max(_bounds.height() - _bitmap.getHeight() * _scale, Math.min(0, _y + dy));
        Matrix matrix = new Matrix();
        matrix.setScale(_scale, _scale);
        // Scale first, then translate, so the offset is in view pixels.
        matrix.postTranslate(_x, _y);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keeps parents from taking the drag once a touch starts here.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            panBy(event.getX() - _lastX, event.getY() - _lastY);
        }
        // Recorded for every event, including the down, so the first move measures from the
        // touch-down point.
        _lastX = event.getX();
        _lastY = event.getY();
        // Consumes every touch event.
        return true;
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

/*
 * Shows an overlay image in a scroll view sized so that the image fills the frame along one axis
 * and scrolls along the other. The lifecycle delegate drives loading: coming near or into view
 * builds the image and scroller once, and leaving the far range removes them. load compares aspect
 * ratios to choose a horizontal or vertical scroller and scales the other dimension to match.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.ScrollableFrameOverlay;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

/**
 * A frame whose content image, fitted to the frame's height or width, scrolls across (when it is
 * relatively wider than the frame) or down inside it.
 */
public class ScrollableFrameOverlayView extends FrameLayout implements IOverlayView {
    private final Article _article;
    private final ScrollableFrameOverlay _overlay;
    /**
     * Frame bounds for the orientation given at construction; when null, load does nothing.
     */
    private final Rect _bounds;
    private final ContentLifecycleDelegate _delegate;

    public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation, SignalFactory signalFactory) {
        super(context);
        _article = article;
        _overlay = overlay;
        _bounds = overlay.getBounds(orientation);
        _delegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                // load is guarded, so calling it from both onNear and onInView builds the views
                // only once.
                load();
            }

            @Override
            public void onInView() {
                // Loading before super.onInView means the content already exists when the base
                // in-view handling runs.
                load();
                super.onInView();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                // Removing the views is what lets the next load run again, because load returns
                // while any child exists.
                removeAllViews();
            }
        };
    }

    private void load() {
        // A child already present means the image is loaded; this guard keeps repeated lifecycle
        // calls from stacking scrollers.
        if (getChildCount() > 0 || _bounds == null || _overlay.contentUri == null) return;
        Bitmap bitmap = BitmapFactory.decodeFile(_overlay.contentUri.getPath());
        // A file that cannot be decoded leaves the frame empty, and a later lifecycle call tries
        // again.
        if (bitmap == null) return;
        int width = _bounds.width(), height = _bounds.height();
        ImageView image = new ImageView(getContext());
        // FIT_XY stretches the bitmap to the computed layout size, which already keeps the
        // bitmap's aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        FrameLayout scroller;
        // Compares the ratios by multiplying across in long, with no integer division and no
        // overflow. A 2000x500 image in a 400x300 frame gives 600000 > 200000, so it scrolls
        // horizontally.
        if ((long) bitmap.getWidth() * height > (long) bitmap.getHeight() * width) {
            scroller = new HorizontalScrollView(getContext());
            // Keeps the frame height and scales the width to it: 2000*300/500 = 1200 pixels wide.
            width = bitmap.getWidth() * height / bitmap.getHeight();
        } else {
            scroller = new ScrollView(getContext());
            // Equal ratios also land here and keep the frame height. A 500x2000 image in a 400x300
            // frame becomes 2000*400/500 = 1600 pixels high.
            height = bitmap.getHeight() * width / bitmap.getWidth();
        }
        scroller.addView(image, new LayoutParams(width, height));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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

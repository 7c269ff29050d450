/*
 * Hosts a web overlay in a DpsAbstractWebView wrapped in a FrameLayout, and getView returns that
 * frame. The lifecycle delegate drives loading: ordinary overlays load when near or in view, while
 * background overlays start invisible and are never loaded by the delegate. Leaving the far range
 * stops loading, sets the content URL again and hides a background overlay once more.
 */
package com.jalrevex.elviajero2016android.content.overlays.web;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrevex.elviajero2016android.analytics.overlays.OverlayTracker;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.overlays.IOverlayDataStore;
import com.jalrevex.elviajero2016android.content.overlays.IOverlayView;
import com.jalrevex.elviajero2016android.content.overlays.OverlayLifecycleDelegate;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.WebviewOverlay;
import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;
import com.jalrevex.elviajero2016android.jsapi.JsApiMediator;
import com.jalrevex.elviajero2016android.jsapi.ReadingApiMediator;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.webview.DpsAbstractWebView;

/**
 * A web overlay: loads its uri, with the reading API, when it comes near. A background overlay
 * stays hidden until a tap on its frame loads it (DpsWebViewGestureListener).
 */
public class WebOverlayView extends DpsAbstractWebView implements IOverlayView {
    private final Article _article;
    private final WebviewOverlay _overlay;
    private final OverlayTracker _tracker;
    private final OverlayLifecycleDelegate _delegate;
    private final FrameLayout _frame;

    public WebOverlayView(Context context, Article article, final WebviewOverlay overlay, IOverlayDataStore dataStore, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        super(context, null, overlay.id);
        _article = article;
        _overlay = overlay;
        // One tracker per view, which other code reaches through getTracker.
        _tracker = new OverlayTracker(overlay.id, OverlayType.WEBVIEW);
        // The content URL is set before any lifecycle call can reach loadContent.
        setContentUrl(overlay.uri.toString());
        // A background overlay starts hidden; loadContent makes it visible once it loads.
        if (overlay.background) setVisibility(INVISIBLE);
        // The reader places this frame: a hidden web view gets no touches, so the frame hands them on.
        _frame = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                WebOverlayView.this.onTouchEvent(event);
                // Returning true makes the frame receive the rest of the gesture after the down
                // event.
                return true;
            }
        };
        // The web view fills the frame, so the frame's bounds are the overlay's area on screen.
        _frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _delegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                // Ordinary overlays load as early as the near range, so the content is ready when
                // it scrolls in.
                if (!overlay.background) loadContent();
            }

            @Override
            public void onInView() {
                if (!overlay.background) loadContent();
                super.onInView();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                stopLoading();
                // Together with stopLoading, this puts the view back to its constructed state; a
                // background overlay is hidden again below.
                setContentUrl(overlay.uri.toString());
                if (overlay.background) setVisibility(INVISIBLE);
            }
        };
    }

    @Override
    protected JsApiMediator createMediator() {
        // Pages in this overlay get the reading API mediator, bound to this view.
        return new ReadingApiMediator(this);
    }

    /** Loads the content if it is not loaded yet, and shows it. */
    @Override
    public boolean loadContent() {
        // The view is shown only when the base call reports a load, so a background overlay stays
        // hidden if nothing loaded.
        boolean loaded = super.loadContent();
        if (loaded) setVisibility(VISIBLE);
        return loaded;
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }

    public WebviewOverlay getFolioOverlay() {
        return _overlay;
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _delegate;
    }

    @Override
    public View getView() {
        // Callers add the frame, not the web view, to their layout, so touches go through the
        // frame's handler.
        return _frame;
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

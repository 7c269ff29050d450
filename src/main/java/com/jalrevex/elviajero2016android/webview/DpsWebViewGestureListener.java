/*
 * Handles touch gestures on a DpsAbstractWebView: it decides whether a touch is taken, loads
 * content when a hidden view is tapped, and passes scrolls through unchanged. For a WebOverlayView
 * it also starts seen-time tracking on each touch down and reports a URL click when a tap loads an
 * http overlay. TrackerService is injected from the application graph in the constructor.
 */
package com.jalrevex.elviajero2016android.webview;

import android.view.MotionEvent;
import android.view.View;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.analytics.UrlDestination;
import com.jalrevex.elviajero2016android.content.overlays.web.WebOverlayView;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.foliomodel.WebviewOverlay;
import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;
import com.jalrevex.elviajero2016android.folioview.gesture.OnGestureListener;
import com.jalrevex.elviajero2016android.utils.UriUtils;

import javax.inject.Inject;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

    @Inject
    TrackerService _trackerService;

    private final DpsAbstractWebView _dpsWebView;

    DpsWebViewGestureListener(DpsAbstractWebView webView) {
        _dpsWebView = webView;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * The touch is claimed when the view is hidden or when user interaction is enabled; a visible
     * view with interaction off returns false.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (_dpsWebView instanceof WebOverlayView) {
            // initialise seen start as the time when the DOWN is received
            ((WebOverlayView)_dpsWebView).getTracker().trackStart(false);
        }

        // If the view is not visible, receive any touch that is done.
        return _dpsWebView.getVisibility() != View.VISIBLE || _dpsWebView.isUserInteractionEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean consumed = false;

        // if its browser overlay and the webview is not visible load the content
        if (_dpsWebView.getVisibility() != View.VISIBLE) {
            // Any tap on a hidden view is consumed, whether or not content then loads.
            consumed = true;

            // only for background Browser overlays
            if (_dpsWebView.loadContent() && _dpsWebView instanceof WebOverlayView) {
                // A click is reported only when loadContent returns true and the view is a
                // WebOverlayView; the overlay's uri and id go into the report.
                WebviewOverlay browserOverlay = ((WebOverlayView)_dpsWebView).getFolioOverlay();

                // Only http URIs are reported, counted as opened in the web viewer.
                if (UriUtils.isHttpUri(browserOverlay.uri)) {
                    _trackerService.trackURLClicks(browserOverlay.uri.toString(), UrlDestination.IN_WEB_VIEWER, browserOverlay.id, OverlayType.WEBVIEW);
                }
            }
        }

        return consumed;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D vector) {
        // The vector is returned unchanged, so [0, 40] stays [0, 40].
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", vector.x, vector.y);
        // Scrolls allowed. Let WebView scroll in any case.
        return vector;
    }

}

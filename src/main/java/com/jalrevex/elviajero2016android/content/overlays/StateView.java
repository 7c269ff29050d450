/*
 * Builds one state of a multi-state overlay. The factory creates each overlay in the state, and
 * the view places it at its bounds for the orientation. The created contents are kept so the
 * owning view can hand them to its lifecycle delegate. onShown reports a switch to this state to
 * the tracker.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.jalrevex.elviajero2016android.analytics.overlays.OverlayTracker;
import com.jalrevex.elviajero2016android.foliomodel.MultiStateOverlay;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.folioview.controller.FolioViewUtils;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/** One state of a multi-state overlay: the state's overlays, built by the factory and placed at their bounds. */
public class StateView extends FrameLayout {
    /**
     * Only overlays that produced a view and have bounds are listed here, so skipped overlays get
     * no lifecycle calls.
     */
    final List<IOverlayView> contents = new ArrayList<IOverlayView>();
    private final OverlayTracker _tracker;

    public StateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayFactory factory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker tracker, SignalFactory signalFactory) {
        super(context);
        _tracker = tracker;
        for (Overlay overlay : state.overlays) {
            IOverlayView content = factory.contentForOverlay(context, article, overlay, dataStore, orientation);
            Rect bounds = overlay.getBounds(orientation);
            if (content != null && bounds != null) {
                LayoutParams params = new LayoutParams(bounds.width(), bounds.height());
                // Margins inside a full-size FrameLayout put the child at the top-left corner of
                // its bounds.
                params.leftMargin = bounds.left;
                params.topMargin = bounds.top;
                addView(content.getView(), params);
                contents.add(content);
            }
        }
    }

    /** Called when a change brings this state on screen. */
    void onShown() {
        // MultiStateOverlayView passes the same tracker to every one of its states.
        _tracker.trackStart(false);
    }
}

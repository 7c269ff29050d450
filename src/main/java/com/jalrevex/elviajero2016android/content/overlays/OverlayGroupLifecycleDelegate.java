/*
 * Passes each lifecycle step of a container overlay on to the overlay contents it holds. The owner
 * fills the package-visible _children list after construction. Each override runs the base
 * delegate's handling first, then calls the same step on each child's own lifecycle delegate, in
 * list order.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import com.jalrevex.elviajero2016android.content.IContent;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;

import java.util.ArrayList;
import java.util.List;

/** The lifecycle of an overlay that holds other overlay content: each step is passed on to the children. */
class OverlayGroupLifecycleDelegate extends OverlayLifecycleDelegate {
    /**
     * Filled by the owning view; MultiStateOverlayView adds each state's contents. Nothing here
     * removes entries, so children stay for the delegate's lifetime.
     */
    final List<IContent> _children = new ArrayList<IContent>();

    OverlayGroupLifecycleDelegate(IOverlayView view, OverlayBindingActionService bindingService, boolean autoStart, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        super(view, bindingService, autoStart, 0, null, activityLifecycleService, signalFactory);
    }

    @Override
    public void onInView() {
        super.onInView();
        // The container's own handling has finished before any child receives the step; the other
        // overrides keep the same order.
        for (IContent child : _children) child.getLifecycleDelegate().onInView();
    }

    @Override
    public void onNear(int from, WindowLocation location) {
        super.onNear(from, location);
        for (IContent child : _children) child.getLifecycleDelegate().onNear(from, location);
    }

    @Override
    public void onFar(int from, WindowLocation location) {
        super.onFar(from, location);
        for (IContent child : _children) child.getLifecycleDelegate().onFar(from, location);
    }

    @Override
    public void onExitFar() {
        super.onExitFar();
        for (IContent child : _children) child.getLifecycleDelegate().onExitFar();
    }

    @Override
    public void onFocus() {
        super.onFocus();
        for (IContent child : _children) child.getLifecycleDelegate().onFocus();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        for (IContent child : _children) child.getLifecycleDelegate().onUnfocus();
    }
}

package com.jalrevex.elviajero2016android.content.overlays.binding;

import com.jalrevex.elviajero2016android.foliomodel.OnEventOverlayBinding;
import com.jalrevex.elviajero2016android.foliomodel.OverlayAction;

/** An overlay that runs actions; it calls done() or cancel() on the delegate when the action ends. */
public interface IOverlayActionTarget {
    void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type event);

    interface ExecutionDelegate {
        void done();
        void cancel();
    }
}

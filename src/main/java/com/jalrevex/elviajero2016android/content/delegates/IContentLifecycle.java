package com.jalrevex.elviajero2016android.content.delegates;

import com.jalrevex.elviajero2016android.content.IContent;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.signal.Signal;

/**
 * The lifecycle of content: how far it is from the window, whether it has the focus, and how ready
 * it is to be shown.
 */
public interface IContentLifecycle {
    /** In order of readiness: a later state is more ready. */
    enum ReadyState {
        NOT_READY, BACKGROUND_READY, READY
    }

    enum LifecycleState {
        UNLOADED, FAR, NEAR, IN_VIEW
    }

    ReadyState getReadyState();

    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

    void onInView();

    /** @param from how many pages away the content is */
    void onNear(int from, WindowLocation location);

    void onFar(int from, WindowLocation location);

    void onExitFar();

    void onFocus();

    void onUnfocus();

    /** @return whether no blocker is left */
    boolean removeVisibilityBlocker(Object owner);
}

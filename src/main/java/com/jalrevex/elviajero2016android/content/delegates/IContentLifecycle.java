package com.jalrevex.elviajero2016android.content.delegates;

/**
 * The states of content's lifecycle: how far it is from the window and how ready it is to be shown.
 */
public interface IContentLifecycle {
    /** In order of readiness: a later state is more ready. */
    enum ReadyState {
        NOT_READY, BACKGROUND_READY, READY
    }

    enum LifecycleState {
        UNLOADED, FAR, NEAR, IN_VIEW
    }
}

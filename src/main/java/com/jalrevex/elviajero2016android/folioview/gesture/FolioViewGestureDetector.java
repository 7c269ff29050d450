/*
 * Wraps one Android GestureDetector that sends both the basic and the double-tap gestures to the
 * injected FolioViewGestureListener, and returns that detector's result for each touch event it is
 * given.
 */
package com.jalrevex.elviajero2016android.folioview.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Detects the reader's gestures for the FolioViewGestureListener.
 */
@Singleton
public class FolioViewGestureDetector {
    private final GestureDetector _detector;

    @Inject
    public FolioViewGestureDetector(Context context, FolioViewGestureListener listener) {
        _detector = new GestureDetector(context, listener);
        _detector.setOnDoubleTapListener(listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return _detector.onTouchEvent(event);
    }
}

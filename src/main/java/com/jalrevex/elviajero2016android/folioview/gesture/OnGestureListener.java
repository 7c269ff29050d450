package com.jalrevex.elviajero2016android.folioview.gesture;

import android.view.MotionEvent;

/**
 * Gestures that a piece of content may claim: a touch down, a confirmed single tap, and the part of
 * a scroll it lets through.
 */
public interface OnGestureListener {
    boolean onDown(MotionEvent e);

    boolean onSingleTapConfirmed(MotionEvent e);

    Vector2D allowScroll(Vector2D vector);

    class Vector2D {
        public int x;
        public int y;
    }

    /** Claims nothing and lets every scroll through. */
    class SimpleOnGestureListener implements OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public Vector2D allowScroll(Vector2D vector) {
            return vector;
        }
    }
}

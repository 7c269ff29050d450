/*
 * Turns gestures on the reader's root view into navigation. A fling that is mostly horizontal asks
 * the NavigationController for the adjacent article. A single or double tap is passed to the
 * unhandled listener only when no clickable view under the touch point would take it. setRoot and
 * setUnhandledOnDoubleTapListener supply the view tree to search and the receiver of those taps.
 */
package com.jalrevex.elviajero2016android.folioview.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The gestures on the reader's root view: a horizontal fling moves to the next (leftwards) or
 * previous article; taps that no clickable view under them takes go to the unhandled listener.
 */
@Singleton
public class FolioViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final NavigationController _navigationController;
    private View _root;
    private GestureDetector.OnDoubleTapListener _unhandledListener;

    @Inject
    public FolioViewGestureListener(NavigationController navigationController) {
        _navigationController = navigationController;
    }

    public void setRoot(View root) {
        _root = root;
    }

    public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        _unhandledListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings that are mostly vertical are declined so the scroll view keeps them; a velocityX
        // of -2000 with a velocityY of 500 moves to the next article.
        if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
        return _navigationController.goToAdjacentArticle(velocityX < 0 ? 1 : -1);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // With no root set, no view counts as clickable, so the tap goes to the unhandled
        // listener; with no listener set, the tap is reported as not handled.
        return !isOnClickableView(_root, e) && _unhandledListener != null && _unhandledListener.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return !isOnClickableView(_root, e) && _unhandledListener != null && _unhandledListener.onDoubleTap(e);
    }

    /**
     * Searches depth-first from the root through visible views whose on-screen rectangle holds the
     * touch's raw coordinates, and returns true as soon as one of them is clickable.
     */
    private static boolean isOnClickableView(View view, MotionEvent e) {
        Rect rect = new Rect();
        if (view == null || view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect) || !rect.contains((int) e.getRawX(), (int) e.getRawY())) {
            return false;
        }
        if (view.isClickable()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isOnClickableView(group.getChildAt(i), e)) return true;
            }
        }
        return false;
    }
}

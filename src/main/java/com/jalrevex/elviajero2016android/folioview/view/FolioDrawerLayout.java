/*
 * A two-child drawer layout: the content fills the view and the drawer sits over it from the left
 * edge, shown or hidden through its layout position and visibility. Only Gravity.LEFT is handled;
 * opening with another gravity closes the drawer and closing with one is ignored. While the drawer
 * is open, touches to its right are consumed and a lift closes it. Any other touch goes first to
 * the gesture detector, then to the children, and is always reported as handled.
 */
package com.jalrevex.elviajero2016android.folioview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureDetector;

/**
 * The reader's root view: the content, and over it a drawer on the left (the table of contents).
 * Every touch also goes to the folio gesture detector; a touch beside the open drawer closes it.
 */
public class FolioDrawerLayout extends ViewGroup {
    private final View _content;
    private final View _drawer;
    private final FolioViewGestureDetector _gestureDetector;
    /**
     * Read in onLayout and dispatchTouchEvent; only setDrawerOpen changes it, and it also requests
     * a new layout.
     */
    private boolean _drawerOpen;

    public FolioDrawerLayout(Context context, View content, View drawer, FolioViewGestureDetector gestureDetector) {
        super(context);
        _content = content;
        _drawer = drawer;
        _gestureDetector = gestureDetector;
        addView(content);
        addView(drawer);
        drawer.setVisibility(INVISIBLE);
    }

    public boolean isDrawerOpen(int gravity) {
        return gravity == Gravity.LEFT && _drawerOpen;
    }

    public void openDrawer(int gravity) {
        setDrawerOpen(gravity == Gravity.LEFT);
    }

    public void closeDrawer(int gravity) {
        if (gravity == Gravity.LEFT) setDrawerOpen(false);
    }

    private void setDrawerOpen(boolean open) {
        _drawerOpen = open;
        _drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down and move events beside the open drawer are absorbed too, so the content never sees
        // them; only the lift closes the drawer.
        if (_drawerOpen && event.getX() > _drawer.getRight()) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) setDrawerOpen(false);
            return true;
        }
        // The detector sees each touch before the children do, and returning true keeps the rest
        // of the gesture coming to this layout.
        _gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        _content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Four fifths of the width, capped at 320 dp: a width of 1080 at density 3 gives min(864,
        // 960) = 864.
        int drawerWidth = Math.min(width * 4 / 5, (int) (320 * getResources().getDisplayMetrics().density));
        _drawer.measure(MeasureSpec.makeMeasureSpec(drawerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        _content.layout(0, 0, right - left, bottom - top);
        // When closed, the drawer is placed one drawer width to the left of the edge and is also
        // invisible.
        int drawerLeft = _drawerOpen ? 0 : -_drawer.getMeasuredWidth();
        _drawer.layout(drawerLeft, 0, drawerLeft + _drawer.getMeasuredWidth(), bottom - top);
    }
}

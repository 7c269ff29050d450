/*
 * Lays out one grid row of CoverViews built up front, one per column, all sharing the same preview
 * provider and priority generator. onMeasure gives every cover the same exact width and lets each
 * choose its height, and onLayout then places them left to right with a gap before each cover and
 * after the last.
 */
package com.jalrevex.elviajero2016android.library;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2016android.library.preview.PreviewLoadPriority;

/** One row of the grid: numColumns covers of equal width with the spacing around them and below the row. */
public class CoverGroup extends ViewGroup {
    /**
     * Fixed at construction; numColumns must be at least 1, as onMeasure divides by the length.
     */
    private final CoverView[] _covers;
    private final int _horizontalSpacing;
    private final int _verticalSpacing;

    public CoverGroup(Activity activity, int numColumns, int horizontalSpacing, int verticalSpacing,
            PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, FolioPreviewProvider previewProvider) {
        super(activity);
        _horizontalSpacing = horizontalSpacing;
        _verticalSpacing = verticalSpacing;
        _covers = new CoverView[numColumns];
        for (int i = 0; i < numColumns; i++) {
            _covers[i] = new CoverView(activity, priorityGenerator, previewProvider);
            addView(_covers[i]);
        }
    }

    public int getNumColumns() {
        return _covers.length;
    }

    public CoverView getCoverView(int index) {
        return _covers[index];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1000, 3 columns, spacing 10 gives (1000 - 40) / 3 = 320 each; too little
        // width clamps to 0 instead of going negative.
        int coverWidth = Math.max(0, (width - (_covers.length + 1) * _horizontalSpacing) / _covers.length);
        int height = 0;
        for (CoverView cover : _covers) {
            cover.measure(MeasureSpec.makeMeasureSpec(coverWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The row is as tall as its tallest cover plus verticalSpacing, which leaves the gap
            // below the row.
            height = Math.max(height, cover.getMeasuredHeight());
        }
        setMeasuredDimension(width, height + _verticalSpacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < _covers.length; i++) {
            // All covers share one width, so cover i starts after i+1 gaps and i covers; with 320
            // and 10 the lefts are 10, 340 and 670, and every top is 0.
            int left = _horizontalSpacing + i * (_covers[i].getMeasuredWidth() + _horizontalSpacing);
            _covers[i].layout(left, 0, left + _covers[i].getMeasuredWidth(), _covers[i].getMeasuredHeight());
        }
    }
}

/*
 * Feeds the FolioPreviewProvider from a CoverGridView's scroll callbacks. Each onScroll reads the
 * cover width from the first laid-out CoverGroup, reports orientation and portrait width, then
 * walks every adapter row to build the folio lists kept in memory and on disk. Each setting goes
 * to the provider only when it differs from the last one sent, so a scroll that changes nothing
 * costs just the walk.
 */
package com.jalrevex.elviajero2016android.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the preview provider what to prefetch for a grid, after each layout and scroll: the
 * grid's orientation and cover width, the folios of the rows in view and one row either side (kept
 * in memory) and all the grid's folios (kept on disk).
 */
public class PreviewCachingStrategy implements AbsListView.OnScrollListener {
    private final FolioPreviewProvider _previewProvider;
    private final DeviceUtils _deviceUtils;
    /**
     * Last values sent to the provider; all null until the first onScroll with a measured cover,
     * so that call sends everything.
     */
    private Orientation _orientation;
    private List<Folio> _inMemory;
    private List<Folio> _onDisk;

    public PreviewCachingStrategy(CoverGridView coverGridView, FolioPreviewProvider previewProvider) {
        _previewProvider = previewProvider;
        _deviceUtils = new DeviceUtils(coverGridView.getContext());
        coverGridView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int coverWidth = 0;
        // Stops at the first CoverGroup whose first cover has a nonzero width; children of other
        // types count as 0.
        for (int i = 0; i < view.getChildCount() && coverWidth == 0; i++) {
            View child = view.getChildAt(i);
            coverWidth = child instanceof CoverGroup ? ((CoverGroup) child).getCoverView(0).getWidth() : 0;
        }
        if (coverWidth == 0) {
            // Nothing is measured yet, so nothing is sent until a later scroll.
            return;
        }
        Orientation orientation = _deviceUtils.getCurrentOrientation();
        if (orientation != _orientation) {
            _orientation = orientation;
            _previewProvider.setHighPriorityPrefetchingOrientation(orientation);
        }
        // Width is reported only in portrait; in landscape the last portrait width stays in place.
        if (orientation == Orientation.PORTRAIT) {
            _previewProvider.setPortraitWidthToCache(coverWidth);
        }
        ListAdapter adapter = view.getAdapter();
        List<Folio> inMemory = new ArrayList<Folio>();
        List<Folio> onDisk = new ArrayList<Folio>();
        for (int position = 0; position < totalItemCount; position++) {
            Object row = adapter.getItem(position);
            // Rows are read as Lists of Folios; any other item is skipped, and a non-Folio element
            // fails the cast.
            if (row instanceof List) {
                for (Object folio : (List<?>) row) {
                    onDisk.add((Folio) folio);
                    // Example: first visible 5 with 3 visible keeps rows 4 to 8 in memory, one row
                    // past each edge.
                    if (position >= firstVisibleItem - 1 && position <= firstVisibleItem + visibleItemCount) {
                        inMemory.add((Folio) folio);
                    }
                }
            }
        }
        // List.equals compares element by element, so only new content or a new order is resent.
        if (!inMemory.equals(_inMemory)) {
            _inMemory = inMemory;
            _previewProvider.setFoliosToCacheInMemory(inMemory);
        }
        if (!onDisk.equals(_onDisk)) {
            _onDisk = onDisk;
            _previewProvider.setFoliosToCacheOnDisk(onDisk);
        }
    }

    /** Ends prefetching and empties the memory cache, when the grid goes. */
    public void stop() {
        _previewProvider.stopCachingAndClearMemoryCache();
    }
}

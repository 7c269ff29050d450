package com.jalrevex.elviajero2016android.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalrevex.elviajero2016android.library.model.LibraryViewModel;
import com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2016android.library.preview.PreviewLoadPriority;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.signal.Signal;

import java.util.List;

/**
 * Adapter allowing to display a list of Folios and manage the view creation.
 */
public class CoverAdapter extends BaseAdapter implements Filterable {

    /** List of Folios to display. */
    private List<Folio> _folioList = null;
    /** Filter used to display/hide Folios. */
    private CoverFilter _coverFilter = null;

    /** Activity in which the list of Folios is displayed. */
    private final Activity _activity;

    /** Number of columns required. */
    private int _numColumns = 1;

    /** LibraryViewModel responsible for updating the list of Folios to display. */
    private LibraryViewModel _libraryViewModel;

    /** Handler to catch data changes notifications. */
    private final Signal.Handler<Void> _changeHandler;

    /** The provider for Folio previews. */
    FolioPreviewProvider _previewProvider;

    /** The generator for preview load priorities. */
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

    /** Horizontal spacing between Folios when displayed in the grid. */
    private int _horizontalSpacing;

    /** Vertical spacing between Folios when displayed in the grid. */
    private int _verticalSpacing;
    
    /**
     * Constructor of the adapter.
     * @param activity Activity of the list of Folios.
     * @param libraryViewModel LibraryViewModel.
     * @param previewProvider FolioPreviewProvider.
     * @param objects List of Folios to display.
     */
    public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, final FolioPreviewProvider previewProvider, List<Folio> objects) {
        // Each adapter row is one CoverGroup holding up to _numColumns covers, not a single Folio.
        super();
        _previewProvider = previewProvider;
        _activity = activity;
        _folioList = objects;

        _libraryViewModel = libraryViewModel;

        // The list is replaced only through this handler when the view model signals; the filter
        // just triggers that.
        _changeHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void arg) {
                // Update the list of displayable Folios and notify the adapter
                List<Folio> updatedDisplayableFolios = libraryViewModel.getDisplayableFolios();
                setFolioList(updatedDisplayableFolios);
            }
        };
        _libraryViewModel.getChangedSignal().add(_changeHandler);

        // A single generator is shared by every CoverGroup this adapter creates.
        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    /**
     * Sets the number of columns to display in the list of Folios.
     * Triggers the view update if the number of columns has changed.
     * @param newNumColumns The number of columns to display.
     */
    public void setNumColumns(int newNumColumns) {
        // Values of zero or less are ignored, so the column count stays at least 1. Repeats of the
        // current value are skipped because this is called on every measure pass.
        if ((newNumColumns > 0) &&
            (_numColumns != newNumColumns)) {
            _numColumns = newNumColumns;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the spacing to display between the Folio covers in the list.
     * @param horizontalSpacing Horizontal spacing.
     * @param verticalSpacing Vertical spacing.
     */
    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        // No refresh here: the values reach only CoverGroups created afterwards.
        _verticalSpacing = verticalSpacing;
        _horizontalSpacing = horizontalSpacing;
    }

    /*
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        // Rows, not Folios: 7 Folios in 3 columns give ceil(7/3) = 3 rows, the last holding one
        // cover.
        return (_folioList == null) ? 0 : (int) Math.ceil((double) _folioList.size() / _numColumns);
    }

    /*
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /*
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        int fromIndex = _numColumns * position;
        // The last row may be short: row 2 with 3 columns and 7 Folios gives subList(6, 7).
        int toIndex = Math.min(fromIndex + _numColumns, _folioList.size());
        return (_folioList == null) ? null : _folioList.subList(fromIndex, toIndex);
    }

    /*
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The id is the row index, so it changes whenever the column count or list changes.
        return position;
    }

    /*
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CoverGroup coverGroup = null;

        // Define the CoverGroup to use depending on what is provided in convertView (if not null)
        if (convertView instanceof CoverGroup &&
            ((CoverGroup) convertView).getNumColumns() == _numColumns) {
            coverGroup = (CoverGroup) convertView;
        } else {
            // New groups take the spacing current at creation time.
            coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing,
                            _loadPriorityGenerator, _previewProvider);
        }

        // Fill the CoverGroup with each cover
        for (int i=0; i < _numColumns; i++) {
            int coverPosition = (_numColumns * position) + i;
            CoverView coverView = coverGroup.getCoverView(i);
            if (coverPosition < _folioList.size()) {
                Folio coverFolio = (_folioList == null) ? (null) : (_folioList.get(coverPosition));
                coverView.setFolio(coverFolio);
            } else {
                // No more folio in list, clear the view
                coverView.setFolio(null);
            }
        }

        return coverGroup;
    }

    /**
     * Updates the list of Folios to display.
     * @param folios New list of Folios.
     */
    private void setFolioList(final List<Folio> folios) {
        // Posted to the UI thread since the signal can fire from the filter's background thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null is ignored and equal contents skip the refresh, so repeated signals with
                // the same list do not redraw.
                if (folios != null &&
                    !folios.equals(_folioList)) {
                    _folioList = folios;
                    CoverAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /*
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        if (_coverFilter == null) {
            _coverFilter = new CoverFilter();
        }
        return _coverFilter;
    }

    /**
     * Filter in charge of triggering the update of the list of displayed Folios.
     */
    private class CoverFilter extends Filter {
        /*
         * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread; the change signal from the view model delivers
            // the result, so nothing is returned.
            _libraryViewModel.updateDisplayableFolios();
            return null;
        }

        /*
         * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Do nothing here. The list is updated from the Handler catching change events from the LibraryViewModel.
        }
    }

}

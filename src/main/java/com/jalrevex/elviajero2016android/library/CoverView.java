/*
 * Shows one folio in the library grid and keeps it current. setFolio swaps the folio, moves the
 * title handler's subscription, resets to placeholder art and asks the FolioPreviewProvider for a
 * preview at the view's width; a later width change asks again. Results arrive through the
 * request's done signal, are posted to the UI thread and kept only if they answer the latest
 * request. The view holds one reference on the shown RefCountedBitmap and releases it when it
 * shows another.
 */
package com.jalrevex.elviajero2016android.library;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrevex.elviajero2016android.LibraryActivity;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.image.RefCountedBitmap;
import com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2016android.library.preview.PreviewDescriptor;
import com.jalrevex.elviajero2016android.library.preview.PreviewLoadPriority;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.PropertyChange;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;

import java.util.List;
import java.util.concurrent.ExecutionException;

/** One folio's cover: its preview (placeholder art until it loads) above its title. A tap opens the folio. */
public class CoverView extends LinearLayout implements View.OnClickListener {
    /**
     * Used for UI-thread posts and, on click, cast to LibraryActivity, so it has to be one.
     */
    private final Activity _activity;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final FolioPreviewProvider _previewProvider;
    private final DeviceUtils _deviceUtils;
    private final ImageView _preview;
    private final TextView _title;
    private Folio _folio;
    /**
     * The latest outstanding request, or null once it has loaded or been dropped; results of any
     * other request are discarded.
     */
    private FolioPreviewProvider.RequestFuture _request;
    /**
     * The bitmap shown now, on which this view holds one reference; null while placeholder art
     * shows.
     */
    private RefCountedBitmap _bitmap;

    /** A library update that renames the shown folio shows its new title. */
    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<Folio>> changes) {
            // The text is set inside runOnUiThread, since views are only touched on the UI thread.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (PropertyChange<Folio> change : changes) {
                        // Checked by identity against _folio at run time, so a change for a folio
                        // this view stopped showing in the meantime is ignored.
                        if (change.getOwner() == _folio && change.getPropertyName().equals("title")) {
                            _title.setText(_folio.getTitle());
                        }
                    }
                }
            });
        }
    };

    CoverView(Activity activity, PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
            FolioPreviewProvider previewProvider) {
        super(activity);
        _activity = activity;
        _priorityGenerator = priorityGenerator;
        _previewProvider = previewProvider;
        _deviceUtils = new DeviceUtils(activity);
        setOrientation(VERTICAL);
        _preview = new ImageView(activity);
        _preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Height 0 is only a start; onMeasure sets the real height before each measure pass.
        addView(_preview, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        _title = new TextView(activity);
        _title.setGravity(Gravity.CENTER_HORIZONTAL);
        _title.setSingleLine();
        _title.setEllipsize(TextUtils.TruncateAt.END);
        addView(_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        // Hidden until setFolio gives a folio; with no earlier bitmap, showPreview(null) just sets
        // the placeholder.
        setVisibility(INVISIBLE);
        showPreview(null);
    }

    /** Shows the folio, or nothing for null. */
    public void setFolio(Folio folio) {
        // The same folio, null twice included, keeps the current preview and request untouched.
        if (folio == _folio) {
            return;
        }
        if (_folio != null) {
            _folio.getChangedSignal().remove(_folioChangedHandler);
        }
        _folio = folio;
        if (folio != null) {
            folio.getChangedSignal().add(_folioChangedHandler);
        }
        setVisibility(folio == null ? INVISIBLE : VISIBLE);
        _title.setText(folio == null ? null : folio.getTitle());
        // Placeholder shows at once and the old folio's bitmap is released before the new request
        // goes out.
        showPreview(null);
        requestPreview();
    }

    @Override
    public void onClick(View view) {
        if (_folio != null) {
            ((LibraryActivity) _activity).openFolio(_folio);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onDetachedFromWindow, so a detached view holds no handler on the folio's
        // signal.
        if (_folio != null) {
            _folio.getChangedSignal().add(_folioChangedHandler);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (_folio != null) {
            _folio.getChangedSignal().remove(_folioChangedHandler);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preview height follows the given width through PreviewDescriptor.heightFor and the
        // current orientation, set before super measures the children.
        _preview.getLayoutParams().height =
                PreviewDescriptor.heightFor(_deviceUtils.getCurrentOrientation(), MeasureSpec.getSize(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change re-requests, as the request is sized by getWidth(); a height change
        // alone keeps the preview.
        if (w != oldw) {
            requestPreview();
        }
    }

    /** Asks for the preview at the cover's width, dropping any earlier request. */
    private void requestPreview() {
        // cancel(false) does not interrupt a load already running; its late result no longer
        // matches _request and is released in onPreviewLoaded.
        if (_request != null) {
            _request.cancel(false);
            _request = null;
        }
        // Width is 0 before the first layout, so the request waits for onSizeChanged.
        if (_folio == null || getWidth() == 0) {
            return;
        }
        // Each request takes a fresh priority from the generator shared by the row's covers.
        final FolioPreviewProvider.RequestFuture request = _previewProvider.getPreviewFuture(
                new PreviewDescriptor(_folio, _deviceUtils.getCurrentOrientation(), getWidth()), _priorityGenerator.next());
        // Stored before submit, so a result that comes back at once is still seen as current.
        _request = request;
        request.getDoneSignal().add(new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
            @Override
            public void onDispatch(final FolioPreviewProvider.RequestFuture done) {
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPreviewLoaded(done);
                    }
                });
            }
        });
        _previewProvider.submit(request);
    }

    private void onPreviewLoaded(FolioPreviewProvider.RequestFuture request) {
        RefCountedBitmap bitmap = null;
        // A cancelled future is not read; a failed load also ends as null and leaves the
        // placeholder.
        if (!request.isCancelled()) {
            try {
                bitmap = request.get();
            } catch (InterruptedException | ExecutionException e) {
                bitmap = null;
            }
        }
        // Stale result: nothing will show it, so this view's reference is released at once.
        if (request != _request) {
            if (bitmap != null) {
                bitmap.release();
            }
        } else if (bitmap != null) {
            // Clearing marks the load done; a failed current load leaves _request set and the
            // placeholder showing.
            _request = null;
            showPreview(bitmap);
        }
    }

    /** Shows the bitmap (placeholder art for null) and drops the reference to the one shown before. */
    private void showPreview(RefCountedBitmap bitmap) {
        if (bitmap == null) {
            _preview.setImageResource(R.drawable.cover_placeholder);
        } else {
            _preview.setImageBitmap(bitmap.getBitmap());
        }
        // Released after the new image is set, so the old bitmap is no longer on screen when its
        // count may reach zero and it is recycled.
        if (_bitmap != null) {
            _bitmap.release();
        }
        _bitmap = bitmap;
    }
}

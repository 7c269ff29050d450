/*
 * Plays an image sequence: all frames decode when the content comes near or into view, and the
 * first is shown. play, reached from auto-start or a tap, shows the first frame and posts this
 * Runnable on the main-thread handler; each run shows the next frame and posts again while one is
 * left, so playback stops on the last frame. Losing focus removes the pending step, and leaving
 * the far range also drops the frames and the image.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.ImageSequenceOverlay;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/** Shows its frames in turn, one interval apart, up to the last; it plays by itself or on a tap. */
public class ImageSequenceOverlayView extends ImageView implements IOverlayView, View.OnClickListener, Runnable {
    private final Article _article;
    private final ImageSequenceOverlay _overlay;
    private final OverlayLifecycleDelegate _delegate;
    /**
     * Tied to the main looper, so each step runs on the UI thread.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Decoded frames in order; a frame that fails to decode is stored as null.
     */
    private final List<Bitmap> _frames = new ArrayList<Bitmap>();
    /**
     * Index of the frame last passed to showFrame.
     */
    private int _frame;

    public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation, BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService) {
        super(context);
        _article = article;
        _overlay = overlay;
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(this);
        // Gets the overlay's auto-start flag with no delay, and makes its own SignalFactory.
        _delegate = new OverlayLifecycleDelegate(this, overlay.autoStart, 0, null, activityLifecycleService, new SignalFactory()) {
            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                load();
            }

            @Override
            public void onInView() {
                load();
                super.onInView();
            }

            @Override
            public void onAutoStart() {
                play();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // Stops the sequence where it is; the current frame stays shown.
                _handler.removeCallbacks(ImageSequenceOverlayView.this);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                // Pending steps go before the frames are cleared.
                _handler.removeCallbacks(ImageSequenceOverlayView.this);
                _frames.clear();
                setImageDrawable(null);
            }
        };
    }

    private void load() {
        if (_frames.isEmpty()) {
            // Every frame is decoded at once at full resolution, and the first is shown.
            for (Uri uri : _overlay.frames) _frames.add(BitmapFactory.decodeFile(uri.getPath()));
            showFrame(0);
        }
    }

    private void play() {
        load();
        // Removing pending steps first keeps repeated taps from running two chains at once.
        _handler.removeCallbacks(this);
        showFrame(0);
        // The second frame appears one interval after the first.
        _handler.postDelayed(this, _overlay.frameInterval);
    }

    private void showFrame(int frame) {
        _frame = frame;
        // An index past the list is still recorded but shows nothing new.
        if (frame < _frames.size()) setImageBitmap(_frames.get(frame));
    }

    /** Shows the next frame, and goes on while one is left. */
    @Override
    public void run() {
        // With three frames, play shows frame 0; the first run shows 1 and posts again since 2 <
        // 3; the second shows 2 and posts nothing, leaving the last frame on screen.
        if (_frame + 1 < _frames.size()) {
            showFrame(_frame + 1);
            if (_frame + 1 < _frames.size()) _handler.postDelayed(this, _overlay.frameInterval);
        }
    }

    @Override
    public void onClick(View view) {
        // Tells the lifecycle delegate playback was started by hand, then restarts from the first
        // frame.
        _delegate.manuallyStart();
        play();
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _delegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}

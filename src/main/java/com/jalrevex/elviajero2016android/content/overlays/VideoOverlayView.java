/*
 * Plays an overlay video in a VideoView, driven by taps, binding actions and the lifecycle
 * delegate. The URI is set only when the overlay comes near or into view, and this is undone when
 * it leaves the far range. The playback position lives in the view model, so it survives that
 * reset. At most one play action waits in _playDelegate: a new play, a pause or a stop cancels it,
 * and only the video reaching its end reports it done.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.overlays.binding.IOverlayActionTarget;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.folioview.model.VideoOverlayViewModel;
import com.jalrevex.elviajero2016android.foliomodel.OnEventOverlayBinding;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.OverlayAction;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;

/**
 * Plays its view model's video; a tap plays or pauses it. As an action target it plays (done when
 * the video ends), pauses and stops; the view model keeps the position.
 */
public class VideoOverlayView extends VideoView implements IOverlayView, IOverlayActionTarget, View.OnClickListener, MediaPlayer.OnCompletionListener {
    private final Article _article;
    private final VideoOverlayViewModel _viewModel;
    private final OverlayLifecycleDelegate _delegate;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Guards setVideoURI so the near and in-view callbacks set the source once per load cycle.
     */
    private boolean _loaded;
    /**
     * True while playback started by this view is running; pause() saves the position only while
     * it is set.
     */
    private boolean _playing;
    /**
     * Delegate of a pending PLAY action; null when playback came from a tap or an auto start.
     */
    private ExecutionDelegate _playDelegate;

    public VideoOverlayView(Context context, Article article, VideoOverlayViewModel viewModel, Orientation orientation, OverlayBindingActionService bindingService, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        super(context);
        _article = article;
        _viewModel = viewModel;
        setOnClickListener(this);
        setOnCompletionListener(this);
        _delegate = new OverlayLifecycleDelegate(this, bindingService, viewModel.overlay.autoStart, 0, null, activityLifecycleService, signalFactory) {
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
                play(null);
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // Pausing on unfocus saves the position and cancels a pending play action.
                pause();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                pause();
                // stopPlayback ends the player. Clearing _loaded makes the next near or in-view
                // call set the URI again, and the next play resumes from the saved position.
                stopPlayback();
                _loaded = false;
            }
        };
    }

    private void load() {
        if (!_loaded) {
            _loaded = true;
            setVideoURI(_viewModel.overlay.uri);
        }
    }

    private void play(ExecutionDelegate delegate) {
        load();
        // Any earlier play action is canceled before the new delegate is stored, so each delegate
        // is ended at most once.
        finish(false);
        _playDelegate = delegate;
        // Resumes from the saved position, which is 0 after completion or STOP.
        seekTo(_viewModel.position);
        start();
        _playing = true;
    }

    @Override
    public void pause() {
        // The position is saved only while playing, so a pause after completion keeps it at 0.
        if (_playing) {
            _playing = false;
            _viewModel.position = getCurrentPosition();
            super.pause();
        }
        // Runs even when nothing is playing, so PAUSE and STOP also end a pending play action as
        // canceled.
        finish(false);
    }

    /** Ends the pending play action: done when the video ended, else canceled. */
    private void finish(boolean ended) {
        // The field is cleared before the call, so a delegate that starts another play or pause
        // cannot be ended twice.
        ExecutionDelegate delegate = _playDelegate;
        _playDelegate = null;
        if (delegate != null) {
            if (ended) delegate.done();
            else delegate.cancel();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        _playing = false;
        // The next play starts from the beginning.
        _viewModel.position = 0;
        finish(true);
    }

    @Override
    public void onClick(View view) {
        if (_playing) {
            pause();
        } else {
            // The lifecycle delegate is told of the user's start before playback begins.
            _delegate.manuallyStart();
            play(null);
        }
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        // Posting to the main-looper handler runs the player calls on the UI thread, whatever
        // thread calls executeAction.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (action.type == OverlayAction.Type.PLAY) {
                    play(delegate);
                    // done() comes from onCompletion when the video ends, so this branch returns
                    // without calling it.
                    return;
                }
                if (action.type == OverlayAction.Type.PAUSE) {
                    pause();
                } else if (action.type == OverlayAction.Type.STOP) {
                    pause();
                    // STOP rewinds both the saved position and the player.
                    _viewModel.position = 0;
                    seekTo(0);
                }
                delegate.done();
            }
        });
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
        return _viewModel.overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}

/*
 * Plays an audio overlay with a MediaPlayer that is created on first play, reused to resume after
 * a pause and released on stop or when the content leaves the far range. Every start, pause, stop
 * and completion calls update, which swaps the play or pause image and posts or cancels an ongoing
 * notification. A PLAY action from executeAction stores its ExecutionDelegate; finish resolves it
 * as done when the audio completes, and cancels it on pause, stop, a failed start or a newer play.
 * Auto-start from the lifecycle delegate and taps both reach the same play path on the UI thread.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.content.MediaPlaybackManager;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.overlays.binding.IOverlayActionTarget;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.AudioOverlay;
import com.jalrevex.elviajero2016android.foliomodel.OnEventOverlayBinding;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.OverlayAction;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.utils.BitmapUtils;
import com.jalrevex.elviajero2016android.utils.MediaUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Plays its audio with a MediaPlayer; a tap plays or pauses it, and the image shows which one a
 * tap does. While it plays, a notification names it. As an action target it plays (done when the
 * audio ends), pauses and stops.
 */
public class AudioOverlayView extends ImageView implements IOverlayView, IOverlayActionTarget, MediaPlaybackManager.Player, View.OnClickListener {
    /**
     * Filled by the inject call in the constructor; update needs it for the notification layout
     * and builder.
     */
    @Inject OverlayFactory _overlayFactory;

    private final Article _article;
    private final AudioOverlay _overlay;
    private final Rect _bounds;
    private final ThreadUtils _threadUtils;
    private final MediaPlaybackManager _mediaManager;
    private final BitmapFactory _bitmapFactory;
    private final OverlayLifecycleDelegate _delegate;
    /**
     * Null until the first play and again after stop, so isPlaying is false in both cases.
     */
    private MediaPlayer _player;
    /**
     * The pending PLAY action, if any; finish clears and resolves it.
     */
    private ExecutionDelegate _playDelegate;

    public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation, OverlayBindingActionService bindingService, BackgroundExecutor executor, ActivityLifecycleService activityLifecycleService, ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaManager, BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _overlay = overlay;
        _bounds = overlay.getBounds(orientation);
        _threadUtils = threadUtils;
        _mediaManager = mediaManager;
        _bitmapFactory = bitmapFactory;
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(this);
        // Gets the overlay's auto-start flag and delay, so onAutoStart below fires when those
        // allow it.
        _delegate = new OverlayLifecycleDelegate(this, bindingService, overlay.autoStart, overlay.autoStartDelay, executor, activityLifecycleService, signalFactory) {
            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                showImage();
            }

            @Override
            public void onInView() {
                // The image is set before the state becomes IN_VIEW.
                showImage();
                super.onInView();
            }

            @Override
            public void onAutoStart() {
                // Posted to the UI thread because play changes the view's image and the player it
                // shares with the click and action paths.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play(null);
                    }
                });
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                // Releases the player, cancels the notification and cancels any pending PLAY
                // action once the content is unloaded.
                stop();
            }
        };
    }

    public boolean isPlaying() {
        return _player != null && _player.isPlaying();
    }

    private void play(ExecutionDelegate delegate) {
        // Any earlier pending action is canceled before the new one is stored, so only one is
        // pending at a time.
        finish(false);
        _playDelegate = delegate;
        try {
            // An existing player is reused, so after a pause start resumes where it stopped;
            // prepare runs synchronously on the calling thread.
            if (_player == null) {
                _player = new MediaPlayer();
                _player.setDataSource(getContext(), _overlay.uri);
                _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        _mediaManager.stopped(AudioOverlayView.this);
                        update();
                        // Only the completion path passes true, so only audio that plays to its
                        // end marks the action done.
                        finish(true);
                    }
                });
                _player.prepare();
            }
            _mediaManager.started(this);
            _player.start();
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.OVERLAYS, e);
            // Stop releases the half-set player and cancels the delegate just stored.
            stop();
        }
        // Runs after success or failure, so image and notification match whatever state results.
        update();
    }

    @Override
    public void pause() {
        // Pauses only a playing player, yet always reports stopped and cancels a pending PLAY
        // action.
        if (isPlaying()) _player.pause();
        _mediaManager.stopped(this);
        update();
        finish(false);
    }

    @Override
    public void stop() {
        if (_player != null) {
            _player.release();
            _player = null;
        }
        _mediaManager.stopped(this);
        update();
        finish(false);
    }

    /** Ends the pending play action: done when the audio ended, else canceled. */
    private void finish(boolean ended) {
        // The field is cleared before the callback runs, so a callback that starts or stops
        // playback cannot resolve the same delegate twice.
        ExecutionDelegate delegate = _playDelegate;
        _playDelegate = null;
        if (delegate != null) {
            if (ended) delegate.done();
            else delegate.cancel();
        }
    }

    /** Shows the image of what a tap does, and the notification while playing. */
    private void update() {
        showImage();
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the audio uri, so notify replaces and cancel removes the same
        // notification for that uri; overlays with the same uri share one.
        int id = _overlay.uri.hashCode();
        if (isPlaying()) {
            RemoteViews view = _overlayFactory.getViewForAudioNotification();
            view.setTextViewText(R.id.audio_notification_title, _overlay.uri.getLastPathSegment());
            manager.notify(id, _overlayFactory.getBuilderForAudioNotification(getContext())
                    .setSmallIcon(android.R.drawable.ic_media_play).setContent(view).setOngoing(true).getNotification());
        } else {
            manager.cancel(id);
        }
    }

    private void showImage() {
        // While playing the image shows pause, since a tap then pauses; otherwise it shows play. A
        // missing uri or bounds clears the image.
        Uri uri = isPlaying() ? _overlay.pauseImageUri : _overlay.playImageUri;
        setImageBitmap(uri == null || _bounds == null ? null : _bitmapFactory.decodeFile(new File(uri.getPath()), _bounds.width(), _bounds.height()));
    }

    @Override
    public void onClick(View view) {
        if (isPlaying()) {
            pause();
        } else {
            // Tells the lifecycle delegate the playback was started by hand before playing.
            _delegate.manuallyStart();
            play(null);
        }
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // PLAY passes the delegate on, and it is resolved later by finish; PAUSE, STOP and
                // any other type are marked done at once.
                if (action.type == OverlayAction.Type.PLAY) {
                    play(delegate);
                    return;
                }
                if (action.type == OverlayAction.Type.PAUSE) pause();
                else if (action.type == OverlayAction.Type.STOP) stop();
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
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}

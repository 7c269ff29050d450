package com.jalrevex.elviajero2016android.content;

import android.app.Activity;

import com.jalrevex.elviajero2016android.folioview.FolioActivity;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Lets one media play at a time, and stops it when the reader closes. */
@Singleton
public class MediaPlaybackManager {

    public interface Player {
        void pause();
        void stop();
    }

    private Player _current;

    @Inject
    public MediaPlaybackManager(ActivityLifecycleService activityLifecycleService) {
        activityLifecycleService.getActivityPausedSignal().add(new Signal.Handler<Activity>() {
            @Override
            public void onDispatch(Activity activity) {
                if (activity instanceof FolioActivity && activity.isFinishing()) stop();
            }
        });
    }

    /** Pauses the media that was playing, if it is another one. Players call in on the UI thread. */
    public void started(Player player) {
        if (_current != null && _current != player) _current.pause();
        _current = player;
    }

    public void stopped(Player player) {
        if (_current == player) _current = null;
    }

    private void stop() {
        if (_current != null) _current.stop();
    }
}

/*
 * Tracks the activity in front and broadcasts pauses, as lifecycle callbacks that receive calls
 * only once registered with the application. A resume records the activity. A pause clears the
 * record only if the pausing activity is the recorded one, and then dispatches the paused signal.
 * The other callbacks do nothing.
 */
package com.jalrevex.elviajero2016android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Follows the app's activities: the one in front, and a signal when one pauses. */
@Singleton
public class ActivityLifecycleService implements Application.ActivityLifecycleCallbacks {

    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    /**
     * volatile so that readers on other threads see the latest resumed activity without locking.
     */
    private volatile Activity _currentActivity;

    @Inject
    public ActivityLifecycleService(SignalFactory signalFactory) {
        _activityPausedSignal = signalFactory.createSignal();
    }

    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    /** @return the activity that was resumed last and is not yet paused, or null */
    public Activity getCurrentActivity() {
        return _currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The identity check keeps a late pause of one activity from clearing another that has
        // already resumed.
        if (_currentActivity == activity) {
            _currentActivity = null;
        }
        _activityPausedSignal.dispatch(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

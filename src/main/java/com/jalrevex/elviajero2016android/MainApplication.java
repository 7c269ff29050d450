package com.jalrevex.elviajero2016android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.utils.Version;

import dagger.ObjectGraph;

/**
 * The application: builds the Dagger object graph on start and tracks the activity in front.
 */
public class MainApplication extends Application {

    public static final Version             VIEWER_VERSION                  = new Version(1, 0);

    private static MainApplication          _instance;

    private ObjectGraph                     _applicationGraph;
    private ActivityLifecycleService        _activityLifecycleService;

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        _applicationGraph = ObjectGraph.create(new ApplicationModule(this));
        _activityLifecycleService = _applicationGraph.get(ActivityLifecycleService.class);
        registerActivityLifecycleCallbacks(_activityLifecycleService);
    }

    public static MainApplication getApplication() {
        return _instance;
    }

    public static Context getAppContext() {
        return _instance;
    }

    /**
     * @return the activity that was resumed last and is not yet paused, or null
     */
    public static Activity getCurrentActivity() {
        return _instance == null ? null : _instance._activityLifecycleService.getCurrentActivity();
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }
}

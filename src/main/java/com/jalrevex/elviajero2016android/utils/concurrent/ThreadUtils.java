package com.jalrevex.elviajero2016android.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Main (UI) thread helpers. */
@Singleton
public class ThreadUtils {

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ThreadUtils() {
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task at once when called on the main thread, else posts it there. */
    public void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            _mainHandler.post(task);
        }
    }

    /**
     * Posts the task to the main thread after delayMs; replacePending first drops the same task if it
     * is still waiting.
     */
    public void postOnUiThread(Runnable task, long delayMs, boolean replacePending) {
        if (replacePending) {
            _mainHandler.removeCallbacks(task);
        }
        _mainHandler.postDelayed(task, delayMs);
    }
}

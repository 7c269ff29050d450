package com.jalrevex.elviajero2016android.folioview.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * The heads-up display is the activity's action bar; the window is fullscreen while it is hidden.
 */
public class HudViewController {
    private static final long HUD_TIMEOUT_MS = 4000;

    private final Activity _activity;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Runnable _hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideHud();
        }
    };

    public HudViewController(Activity activity) {
        _activity = activity;
    }

    public boolean hudIsVisible() {
        return _activity.getActionBar().isShowing();
    }

    public void showHud() {
        _handler.removeCallbacks(_hideRunnable);
        _activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        _activity.getActionBar().show();
    }

    public void hideHud() {
        _handler.removeCallbacks(_hideRunnable);
        _activity.getActionBar().hide();
        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Hides the HUD after a delay, unless it is shown or hidden before. */
    public void startHudTimer() {
        _handler.removeCallbacks(_hideRunnable);
        _handler.postDelayed(_hideRunnable, HUD_TIMEOUT_MS);
    }
}

/*
 * Answers questions about the device and the app through the injected Context: the current
 * orientation, the package id and version name, the secure Android id and the model name.
 * setRequestedOrientation maps the supported-orientation setting and a sensor flag to an
 * ActivityInfo constant, then applies it to the given activity.
 */
package com.jalrevex.elviajero2016android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.jalrevex.elviajero2016android.foliomodel.SupportedOrientations;
import com.jalrevex.elviajero2016android.model.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Device and application facts. */
@Singleton
public class DeviceUtils {

    private final Context _context;

    @Inject
    public DeviceUtils(Context context) {
        _context = context;
    }

    public Orientation getCurrentOrientation() {
        // Any configuration other than landscape, including an undefined one, reports PORTRAIT.
        return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /** Locks the activity to the supported orientation; useSensor allows both sides of it. */
    public void setRequestedOrientation(Activity activity, SupportedOrientations orientations, boolean useSensor) {
        int requested;
        if (orientations == SupportedOrientations.PORTRAIT_ONLY) {
            requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientations == SupportedOrientations.LANDSCAPE_ONLY) {
            requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            // Any other setting unlocks the screen: SENSOR follows the device through all
            // orientations, and UNSPECIFIED leaves the choice to the system.
            requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        activity.setRequestedOrientation(requested);
    }

    public String getApplicationId() {
        return _context.getPackageName();
    }

    public String getMarketingVersion() {
        try {
            // Returns the versionName of this package, or null when the package manager cannot
            // find it, so callers must allow null.
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getDeviceId() {
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceName() {
        return Build.MODEL;
    }
}

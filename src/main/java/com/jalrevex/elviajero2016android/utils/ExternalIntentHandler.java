package com.jalrevex.elviajero2016android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.analytics.UrlDestination;
import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Opens URIs in other apps. */
@Singleton
public class ExternalIntentHandler {

    private final Context _context;
    private final TrackerService _trackerService;

    @Inject
    public ExternalIntentHandler(Context context, TrackerService trackerService) {
        _context = context;
        _trackerService = trackerService;
    }

    public boolean canHandleUri(Uri uri) {
        return _context.getPackageManager().resolveActivity(viewIntent(uri), 0) != null;
    }

    /** Starts an app that views the URI; false when no app takes it. */
    public boolean handleUri(Uri uri) {
        if (!canHandleUri(uri)) {
            return false;
        }
        _context.startActivity(viewIntent(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Starts an app that views the URI and tracks the click; false when no app takes it. */
    public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType) {
        if (!handleUri(uri)) {
            return false;
        }
        _trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER, overlayId, overlayType);
        return true;
    }

    private static Intent viewIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}

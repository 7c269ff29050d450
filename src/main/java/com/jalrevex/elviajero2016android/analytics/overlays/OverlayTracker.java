package com.jalrevex.elviajero2016android.analytics.overlays;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;

import javax.inject.Inject;

/** Reports the start of one overlay to the TrackerService, unless its own tracking is off. */
public class OverlayTracker {
    @Inject TrackerService _trackerService;

    private final String _overlayId;
    private final OverlayType _type;
    private boolean _ownTrackingEnabled = true;
    private boolean _started;

    public OverlayTracker(String overlayId, OverlayType type) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _overlayId = overlayId;
        _type = type;
    }

    public void setOwnTrackingEnabled(boolean enabled) {
        _ownTrackingEnabled = enabled;
    }

    /** Reports the first start, and every later one when repeat is true. */
    public void trackStart(boolean repeat) {
        if (_ownTrackingEnabled && (repeat || !_started)) {
            _started = true;
            _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, _type);
        }
    }
}

/*
 * Turns the app's analytics calls into named events with ordered name/value variables and hands
 * them to AnalyticsStandIn, but only while tracking is enabled. The enabled flag lives in a
 * private SharedPreferences file and defaults to on. setTrackerEnabled writes it and dispatches
 * the new value on a signal only when it actually changes. Each public track method flattens its
 * arguments into alternating names and values for the private track method, which builds the map
 * and sends it.
 */
package com.jalrevex.elviajero2016android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.stubs.AnalyticsStandIn;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends the app's analytics events to the analytics SDK (here its stand-in) while tracking is on.
 * The on/off choice is kept in SharedPreferences; changing it dispatches the new value.
 */
@Singleton
public class TrackerService {
    /**
     * File and key of the persisted flag; if either changed, existing installs would fall back to
     * the default, enabled.
     */
    private static final String PREFERENCES = "analytics";
    private static final String ENABLED = "trackerEnabled";

    private final SharedPreferences _preferences;
    private final AnalyticsStandIn _analytics;
    private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;

    @Inject
    public TrackerService(Context context, SignalFactory signalFactory, AnalyticsStandIn analytics) {
        _preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        _analytics = analytics;
        _trackerEnabledSignal = signalFactory.createSignal();
    }

    public boolean getTrackerEnabled() {
        // Read from preferences on every call rather than cached, so a value written by
        // setTrackerEnabled is seen at once.
        return _preferences.getBoolean(ENABLED, true);
    }

    public void setTrackerEnabled(boolean enabled) {
        // Returning early on no change keeps listeners from getting a dispatch for the value they
        // already have.
        if (enabled == getTrackerEnabled()) return;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next getTrackerEnabled already sees the new value.
        _preferences.edit().putBoolean(ENABLED, enabled).apply();
        _trackerEnabledSignal.dispatch(enabled);
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    public void trackFolioOverlayStartedAtCurrentPosition(String overlayId, OverlayType overlayType) {
        // String.valueOf turns a null overlay type into the text "null" instead of failing.
        track("overlayStart", "overlayId", overlayId, "overlayType", String.valueOf(overlayType));
    }

    public void trackURLClicks(String url, UrlDestination destination, String overlayId, OverlayType overlayType) {
        track("urlClick", "url", url, "destination", String.valueOf(destination), "overlayId", overlayId,
                "overlayType", String.valueOf(overlayType));
    }

    public void trackFolioPurchaseExtra(TrackEventType type, PurchaseType purchaseType, String productId, String folioId,
            String folioManifestId, String price, Object reserved1, Object reserved2, String screenId, String stackId,
            String stackTitle, String custom1, String custom2, String custom3, String custom4, String custom5,
            String custom6, String custom7, String custom8, String custom9, String custom10) {
        // The event is named after the TrackEventType constant. A null purchaseType is sent as the
        // text "null", while null string arguments go into the map as null values.
        track(type.name(), "purchaseType", String.valueOf(purchaseType), "productId", productId, "folioId", folioId,
                "folioManifestId", folioManifestId, "price", price, "screenId", screenId, "stackId", stackId,
                "stackTitle", stackTitle, "customVariable1", custom1, "customVariable2", custom2,
                "customVariable3", custom3, "customVariable4", custom4, "customVariable5", custom5,
                "customVariable6", custom6, "customVariable7", custom7, "customVariable8", custom8,
                "customVariable9", custom9, "customVariable10", custom10);
    }

    public void trackCustom(TrackEventType type, String productId, String folioManifestId, String price,
            String screenId, String stackId, String stackTitle, String custom1, String custom2, String custom3,
            String custom4, String custom5, String custom6, String custom7, String custom8, String custom9,
            String custom10) {
        track(type.name(), "productId", productId, "folioManifestId", folioManifestId, "price", price,
                "screenId", screenId, "stackId", stackId, "stackTitle", stackTitle, "customVariable1", custom1,
                "customVariable2", custom2, "customVariable3", custom3, "customVariable4", custom4,
                "customVariable5", custom5, "customVariable6", custom6, "customVariable7", custom7,
                "customVariable8", custom8, "customVariable9", custom9, "customVariable10", custom10);
    }

    /** Sends the event with its name/value pairs, unless tracking is off. */
    private void track(String event, String... namesAndValues) {
        // Checked per event, so turning tracking off takes effect on the very next call.
        if (!getTrackerEnabled()) return;
        // LinkedHashMap keeps the variables in the order the caller listed them.
        final Map<String, String> variables = new LinkedHashMap<String, String>();
        // Arguments must come in name/value pairs; an odd count makes i + 1 run past the end and
        // throws ArrayIndexOutOfBoundsException. For example, ("a","1","b","2") gives {a=1, b=2},
        // and a repeated name keeps its first position but takes the later value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            variables.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        _analytics.send(event, variables);
    }
}

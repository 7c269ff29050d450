/*
 * Bridges analytics calls from JavaScript to the native TrackerService. call reads the action's
 * "method" and its "event.variables" object. It then forwards a purchase start, a purchase
 * complete or one of ten custom events to the tracker, and only logs any other method. For the
 * custom case, getCustomEventType turns the event's "analyticsEvent" string into a TrackEventType.
 * getInitJson announces the service to JavaScript with just its path and no update data.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.analytics.PurchaseType;
import com.jalrevex.elviajero2016android.analytics.TrackEventType;
import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript API service that forwards analytics events to the tracking service.
 *
 */
@Singleton
public class AnalyticsApi extends JsApiService {

	//region Constructors
    /**
     * Injectable constructor
     *
     * @param trackerService The tracking service.
     */
	@Inject
	AnalyticsApi(TrackerService trackerService) {
		this._trackerService = trackerService;
	}
	//endregion

    /**
     * Returns the name of this Javascript service
     *
     * @return The name of this Javascript service
     */
	@Override
	public String getName() {
		// This name is also the "path" value in the init JSON, so the JavaScript side addresses
		// this service by it.
		return "analyticsService";
	}

    /**
     * Returns the initialization JSON sent to the JavaScript API.
     *
     * @return the initialization JSON
     */
	@Override
	protected JSONObject getInitJson() {
        // The result is {"path":"analyticsService"}, with no "update" object. If building it
        // throws JSONException, the error is logged and null is returned.
        JSONObject initJson = null;
		try {
			initJson = new JSONObject();
			initJson.put("path", this.getName());

		} catch (JSONException ex) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
			initJson = null;
		}

		return initJson;
	}

    /**
     * Handles actions from the javascript API if needed
     *
     * @param jsApiAction the action from the javascript API.
     */
    @Override
    protected void call(JsApiAction jsApiAction) {
        try {
            // getString and getJSONObject throw JSONException when a key is missing or has the
            // wrong type. So an action without "method", "event" or "event.variables" tracks
            // nothing and ends in the catch below. Because event and variables are read before the
            // method is checked, this also holds for methods this class does not support.
            String method = jsApiAction.data.getString("method");
            JSONObject event = jsApiAction.data.getJSONObject("event");
            JSONObject variables = event.getJSONObject("variables");
            if(method.equals("trackPurchaseStart")) {
                // Every variable lookup uses optString, which yields an empty string for an absent
                // key, so missing fields reach the tracker as "" instead of failing. This call
                // differs from the purchase-complete call only in its event type, and in passing
                // "" where that call passes purchasePrice.
                _trackerService.trackFolioPurchaseExtra(
                        TrackEventType.FOLIO_PURCHASE_START,
                        PurchaseType.fromString(variables.optString("entitlementCategory")),
                        variables.optString("productId"),
                        "",
                        variables.optString("folioManifestId"),
                        "",
                        null,
                        null,
                        variables.optString("screenId"),
                        variables.optString("stackId"),
                        variables.optString("stackTitle"),
                        variables.optString("customVariable1"),
                        variables.optString("customVariable2"),
                        variables.optString("customVariable3"),
                        variables.optString("customVariable4"),
                        variables.optString("customVariable5"),
                        variables.optString("customVariable6"),
                        variables.optString("customVariable7"),
                        variables.optString("customVariable8"),
                        variables.optString("customVariable9"),
                        variables.optString("customVariable10")
                );
            }
            else if(method.equals("trackPurchaseComplete")) {
                // Uses the same argument layout as the purchase-start call, but with
                // FOLIO_PURCHASE_COMPLETE and the purchasePrice variable filled in.
                _trackerService.trackFolioPurchaseExtra(
                        TrackEventType.FOLIO_PURCHASE_COMPLETE,
                        PurchaseType.fromString(variables.optString("entitlementCategory")),
                        variables.optString("productId"),
                        "",
                        variables.optString("folioManifestId"),
                        variables.optString("purchasePrice"),
                        null,
                        null,
                        variables.optString("screenId"),
                        variables.optString("stackId"),
                        variables.optString("stackTitle"),
                        variables.optString("customVariable1"),
                        variables.optString("customVariable2"),
                        variables.optString("customVariable3"),
                        variables.optString("customVariable4"),
                        variables.optString("customVariable5"),
                        variables.optString("customVariable6"),
                        variables.optString("customVariable7"),
                        variables.optString("customVariable8"),
                        variables.optString("customVariable9"),
                        variables.optString("customVariable10")
                );
            }
            else if(method.equals("trackCustomEvent")){
                // The custom event name comes from the event object itself, not from its
                // variables. For example, {"analyticsEvent":"customEvent4"} selects CUSTOM_EVENT4.
                TrackEventType trackEventType = getCustomEventType(event.optString("analyticsEvent"));
                // A missing or unknown name gives null here, and the event is dropped without any
                // log entry.
                if(trackEventType != null){
                    _trackerService.trackCustom(
                            trackEventType,
                            variables.optString("productId"),
                            variables.optString("folioManifestId"),
                            variables.optString("purchasePrice"),
                            variables.optString("screenId"),
                            variables.optString("stackId"),
                            variables.optString("stackTitle"),
                            variables.optString("customVariable1"),
                            variables.optString("customVariable2"),
                            variables.optString("customVariable3"),
                            variables.optString("customVariable4"),
                            variables.optString("customVariable5"),
                            variables.optString("customVariable6"),
                            variables.optString("customVariable7"),
                            variables.optString("customVariable8"),
                            variables.optString("customVariable9"),
                            variables.optString("customVariable10")
                    );
                }
            }
            else{
                // Reached only when method, event and variables all parsed, but the method name
                // matched none of the three branches.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            // The failure is logged as a warning, and the caller sees no error.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Maps "customEvent1" through "customEvent10" to the matching CUSTOM_EVENT constant. Matching
     * is exact and case-sensitive, so "CustomEvent1", "customEvent11" and "" all give null.
     */
    private TrackEventType getCustomEventType(String analyticsEvent) {
        TrackEventType result = null;
        // A switch on a null String throws NullPointerException, so a null name is turned into a
        // null result before the switch.
        if(analyticsEvent != null) {
            switch (analyticsEvent) {
                case "customEvent1":
                    result = TrackEventType.CUSTOM_EVENT1;
                    break;
                case "customEvent2":
                    result = TrackEventType.CUSTOM_EVENT2;
                    break;
                case "customEvent3":
                    result = TrackEventType.CUSTOM_EVENT3;
                    break;
                case "customEvent4":
                    result = TrackEventType.CUSTOM_EVENT4;
                    break;
                case "customEvent5":
                    result = TrackEventType.CUSTOM_EVENT5;
                    break;
                case "customEvent6":
                    result = TrackEventType.CUSTOM_EVENT6;
                    break;
                case "customEvent7":
                    result = TrackEventType.CUSTOM_EVENT7;
                    break;
                case "customEvent8":
                    result = TrackEventType.CUSTOM_EVENT8;
                    break;
                case "customEvent9":
                    result = TrackEventType.CUSTOM_EVENT9;
                    break;
                case "customEvent10":
                    result = TrackEventType.CUSTOM_EVENT10;
                    break;
            }
        }

        // A null result tells call to skip tracking.
        return result;
    }

	//region Fields
	TrackerService _trackerService;
	//endregion
}

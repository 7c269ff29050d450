/*
 * Exposes the analytics-tracking setting to JavaScript under the path "settingsService".
 * getInitJson reports the tracker's current enabled state. call handles one method,
 * "displaySettingsDialog", by opening SettingsActivity. onActivate subscribes to the tracker's
 * enabled signal so that later changes are pushed with sendUpdate under the "analytics" key. All
 * three paths read the constructor-injected TrackerService.
 */
package com.jalrevex.elviajero2016android.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.library.settings.SettingsActivity;
import com.jalrevex.elviajero2016android.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService {
    private TrackerService _trackerService;

    /**
     * Set by onActivate; it holds the handler that was added to the tracker-enabled signal.
     */
    private Signal.Handler<Boolean> _changeHandler = null;

    @Inject
    public SettingsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        return "settingsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // Resulting shape, for example with tracking on:
        // {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":true,"isSupported":true}}}}.
        JSONObject initDataObject = null;

        try {
            initDataObject = new JSONObject();
            JSONObject updateInfo = new JSONObject();
            initDataObject.put("path", getName());

            // analytics tracker
            JSONObject analyticsJsonData = new JSONObject();
            analyticsJsonData.put("isEnabled", _trackerService.getTrackerEnabled());
            analyticsJsonData.put("isSupported", true);
            JSONObject analyticsObject = new JSONObject();
            analyticsObject.put("update", analyticsJsonData);

            // update info
            updateInfo.put("analytics", analyticsObject);
            initDataObject.put("update", updateInfo);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On any JSON failure the method returns null instead of a partly built object.
            initDataObject = null;
        }

        return initDataObject;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // If "method" is missing, getString throws; the catch below logs a warning and nothing
            // is launched.
            String method = action.data.getString("method");
            if (method.equals("displaySettingsDialog")) {
                Activity activity = MainApplication.getCurrentActivity();
                Intent i = new Intent(activity, SettingsActivity.class);
                // REORDER_TO_FRONT brings an existing SettingsActivity forward instead of stacking
                // a new instance; request code 0 is passed with it.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(i, 0);
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    @Override
    public JSONObject onActivate() {
        // Change pushes are flatter than the init data, e.g.
        // {"path":"settingsService","update":{"isEnabled":false}}; the "analytics" key is passed
        // to sendUpdate separately, and isSupported is not sent.
        _changeHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean newTrackerEnabledValue) {
                JSONObject updateObject = new JSONObject();
                JSONObject analyticsJsonData = new JSONObject();
                try {
                    updateObject.put("path", getName());

                    analyticsJsonData.put("isEnabled", newTrackerEnabledValue);
                    updateObject.put("update", analyticsJsonData);

                    sendUpdate(updateObject, "analytics");
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        // From here on, each dispatch of the tracker-enabled signal sends an update to the page.
        _trackerService.getTrackerEnabledSignal().add(_changeHandler);

        // The subscription is made before the base class activation result is returned.
        return super.onActivate();
    }
}

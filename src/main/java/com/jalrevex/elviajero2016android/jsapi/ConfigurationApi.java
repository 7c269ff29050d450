package com.jalrevex.elviajero2016android.jsapi;

import android.net.Uri;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;
import com.jalrevex.elviajero2016android.utils.ExternalIntentHandler;
import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript API service that exposes the application configuration.
 *
 */
public class ConfigurationApi extends JsApiService {

    //region Constructors
    /**
     * Injectable constructor
     *
     * @param deviceUtils             Device utilities.
     * @param externalIntentHandler   The handler to test whether a URI can be opened.
     */
    @Inject
    public ConfigurationApi (DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler){
        this._deviceUtils = deviceUtils;
        this._externalIntentHandler = externalIntentHandler;
    }
    //endregion

    /**
     * Returns the name of this Javascript service
     *
     * @return The name of this Javascript service
     */
    @Override
    public String getName() {
        return "configurationService";
    }

    /**
     * Returns the initialization JSON sent to the JavaScript API.
     *
     * @return the initialization JSON
     */
    @Override
    protected JSONObject getInitJson() {
        // Sent once. The versions are read when this is built, and no later update is pushed.
        JSONObject initJson = null;
        try {
            initJson = new JSONObject();
            JSONObject updateJson = new JSONObject();
            initJson.put("path", this.getName());
            updateJson.put("applicationID", this._deviceUtils.getApplicationId());
            updateJson.put("applicationVersion", this._deviceUtils.getMarketingVersion());
            // VIEWER_VERSION goes out as its string form under "adobeApplicationVersion".
            updateJson.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            initJson.put("update", updateJson);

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
            String method = jsApiAction.data.getString("method");
            if(method.equals("canOpenURL")) {
                // Both "url" and "callbackId" must be present, or getString throws. In that case
                // only a warning is logged and JavaScript gets no reply.
                String urlString = jsApiAction.data.getString("url");
                String callbackIdString = jsApiAction.data.getString("callbackId");
                // Empty values are also ignored without a reply. The callbackId is echoed so the
                // caller can match the answer to its request.
                if(!Strings.isNullOrEmpty(urlString) && !Strings.isNullOrEmpty(callbackIdString)){
                    JSONObject updateJson = new JSONObject();
                    JSONObject initJson = new JSONObject();
                    updateJson.put("callbackId", callbackIdString);
                    updateJson.put("urlCanBeOpened", canUrlBeOpened(urlString));
                    // Unlike the init JSON, the reply has no path.
                    initJson.put("update", updateJson);
                    sendUpdate(initJson);
                }
            }
            else{
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     *
     * @param urlString The URI we are going to test.
     * @return If the URL is correct and it can be opened return true.
     */
    private boolean canUrlBeOpened(String urlString){
        // Any parse or handler failure yields false; no exception reaches the caller.
        boolean result = false;
        try {
            Uri uri = Uri.parse(urlString);
            result = this._externalIntentHandler.canHandleUri(uri);
        }catch(Exception ex){
            // Any failure means the URI is reported as not openable.
        }
        return result;
    }

    //region Fields
    private DeviceUtils _deviceUtils;
    private ExternalIntentHandler _externalIntentHandler;
    //endregion
}

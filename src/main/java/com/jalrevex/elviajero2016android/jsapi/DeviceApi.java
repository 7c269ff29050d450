/*
 * Gives JavaScript a snapshot of device, platform, purchasing and network facts at startup, then
 * pushes network changes afterwards. getInitJson collects the snapshot from DeviceUtils,
 * NetworkUtils and PurchasingServiceFactory. onActivate subscribes a handler to the
 * network-changed signal, and that handler resends only the online flag and the network type.
 */
package com.jalrevex.elviajero2016android.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.purchasing.PurchasingServiceFactory;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;
import com.jalrevex.elviajero2016android.utils.NetworkType;
import com.jalrevex.elviajero2016android.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript API service that exposes device and network information.
 *
 */
@Singleton
public class DeviceApi extends JsApiService {

	//region Constructors
    /**
     * Injectable constructor
     */
	@Inject
	DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
		_deviceUtils = deviceUtils;
		_networkUtils = networkUtils;
		_purchasingServiceFactory = purchasingServiceFactory;
	}
	//endregion

    /**
     * Returns the name of this Javascript service
     *
     * @return The name of this Javascript service
     */
	@Override
	public String getName() {
		return "deviceService";
	}

    /**
     * Returns the initialization JSON sent to the JavaScript API.
     *
     * @return the initialization JSON
     */
	@Override
	protected JSONObject getInitJson() {
        JSONObject initJson = null;
		try {
			initJson = new JSONObject();
			JSONObject updateJson = new JSONObject();
			initJson.put("path", this.getName());
			updateJson.put("deviceId", _deviceUtils.getDeviceId());
			// Prefixes the platform release string, for example "Android 8.1.0".
			updateJson.put("os", "Android " + Build.VERSION.RELEASE);
			updateJson.put("deviceName", _deviceUtils.getDeviceName());
			// True when the factory returns a service object, false when it returns null.
			updateJson.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
			updateJson.put("isOnline", _networkUtils.isOnline());
			updateJson.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
			// The visitor id reuses the device id, so both keys carry the same value.
			updateJson.put("omnitureVisitorId", _deviceUtils.getDeviceId());
			initJson.put("update", updateJson);
			
		} catch (JSONException ex) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
			initJson = null;
		}

		return initJson;
	}

    /**
     * Registers for network changes and activates the service.
     *
     * @return the result of the base activation
     */
	@Override
	public JSONObject onActivate() {
		// Change updates carry no "path" key, unlike the init JSON.
		_networkChangeHandler = new Signal.Handler<NetworkInfo>() {
			@Override
			public void onDispatch(NetworkInfo payload) {
				JSONObject initJson = new JSONObject();
				JSONObject updateJson = new JSONObject();
				// A null payload counts as offline.
				boolean isOnline = (payload == null ? false: payload.isConnected());

				try {
					// When offline, the type is UNKNOWN whatever the payload. For example, a
					// disconnected Wi-Fi NetworkInfo reports UNKNOWN with isOnline false.
					updateJson.put("networkType", isOnline ? NetworkType.getNetworkType(payload).toString() : NetworkType.UNKNOWN.toString());
					updateJson.put("isOnline", isOnline);
					initJson.put("update", updateJson);

				} catch (JSONException ex) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
				}
				
				// This is sent even when building the JSON failed, so the object may then be empty
				// or partial.
				sendUpdate(initJson);
			}
		};
		// Registration comes before the base activation, as in AuthenticationApi.
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		
		return super.onActivate();
	}

	//region Fields
	DeviceUtils _deviceUtils;
	NetworkUtils _networkUtils;
	PurchasingServiceFactory _purchasingServiceFactory;
    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;
	//endregion

}

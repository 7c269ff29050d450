/*
 * Publishes the sign-in state to JavaScript and lets JavaScript ask for the sign-in screen.
 * getInitJson and both change handlers build their payloads through getUpdateJson, which adds the
 * token and user name only when the provider is an EntitlementService. onActivate subscribes to
 * authentication changes, and also to token changes for EntitlementService providers, pushing each
 * change through sendUpdate. call reacts only to "displaySignIn", and only while the user is
 * signed out.
 */
package com.jalrevex.elviajero2016android.jsapi;

import android.app.Activity;

import com.jalrevex.elviajero2016android.LibraryActivity;
import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.auth.AuthenticationProvider;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.entitlement.EntitlementService;
import com.jalrevex.elviajero2016android.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript API service that exposes the authentication state.
 *
 */
@Singleton
public class AuthenticationApi extends JsApiService {

	//region Constructors
    /**
     * Injectable constructor
     *
     * @param authenticationProvider The authentication provider
     */
	@Inject
	AuthenticationApi(AuthenticationProvider authenticationProvider){
		this._authenticationProvider = authenticationProvider;
	}
	//endregion

    /**
     * Returns the name of this Javascript service
     *
     * @return The name of this Javascript service
     */
	@Override
	public String getName() {
		return "authenticationService";
	}

    /**
     * Registers for authentication and token changes and activates the service.
     *
     * @return the result of the base activation
     */
	@Override
	public JSONObject onActivate() {
		// Each authentication change sends an update with no path. It carries the new flag plus
		// the current user name and token.
		_authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean payload) {
                try {
                    sendUpdate(getUpdateJson(null, payload));

                } catch (JSONException ex) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
                }
            }
        };
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

		// Only EntitlementService exposes a token signal, so other providers send authentication
		// updates only.
		if (_authenticationProvider instanceof EntitlementService) {
			_tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String payload) {
                    try {
                        // Passing no flag leaves out isUserAuthenticated and userName, so a token
                        // change sends only {"update":{"token":...}}.
                        sendUpdate(getTokenUpdateJson(null));

                    } catch (JSONException ex) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
                    }
                }
            };
			((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
		} 
		
		// The subscriptions are added before the base activation runs.
		return super.onActivate();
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
			// For a signed-in EntitlementService user this yields
			// {"path":"authenticationService","update":{"isUserAuthenticated":true,"userName":...,"token":...}}.
			// On JSONException the error is logged and null is returned.
			initJson = this.getUpdateJson(this.getName(), _authenticationProvider.isAuthenticated());

		} catch (JSONException ex) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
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
            // Any other method, or displaySignIn while already signed in, is ignored without a log
            // entry.
            if (method.equals("displaySignIn") && !_authenticationProvider.isAuthenticated()) {
                final Activity currentActivity = MainApplication.getCurrentActivity();

                // instanceof is false for null, so nothing happens when no activity is current or
                // when it is not a LibraryActivity.
                if ( currentActivity instanceof LibraryActivity)
                {
                    // Show the sign-in on the UI thread of the current library activity.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LibraryActivity)currentActivity).showAuthentication();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
	}

    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        return getUpdateJson(path, null);
    }

    /**
     * Builds {"path":path,"update":{...}}. With org.json on Android, putting a null value removes
     * the key. So handlers that pass a null path produce no "path" entry at all.
     */
    private JSONObject getUpdateJson(String path, Boolean isUserAuthenticated) throws JSONException {
        JSONObject initJson = new JSONObject();
        JSONObject updateJson = new JSONObject();
        String token = null;
        String userName = null;
        
        if (_authenticationProvider instanceof EntitlementService) {
            EntitlementService entitlementService = (EntitlementService)_authenticationProvider;
            token = entitlementService.getToken();
            userName = entitlementService.getUserName();
        }
        
        initJson.put("path", path);
        
        // A null flag marks a token-only update. "token" is always written, as "" when the
        // provider has none.
        if (isUserAuthenticated != null) {
            updateJson.put("isUserAuthenticated", isUserAuthenticated.booleanValue());
            updateJson.put("userName", userName != null ? userName : "");
        }
        
        updateJson.put("token", token != null ? token : "");
        initJson.put("update", updateJson);

        return initJson;
    }

	//region Fields
	private AuthenticationProvider _authenticationProvider;
	private Signal.Handler<Boolean> _authenticationChangedHandler = null;
	private Signal.Handler<String> _tokenChangedHandler = null; 
	//endregion

}

package com.jalrevex.elviajero2016android.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action from the page: {"action": "call"|"add", "destination": service name, "data": {"method": ..., ...}}.
 */
public class JsApiAction {
    public String action;
    public JSONObject data;
    private final String _destination;

    public JsApiAction(JSONObject json) throws JSONException {
        action = json.getString("action");
        data = json.getJSONObject("data");
        _destination = json.getString("destination");
    }

    public String getDestination() {
        return _destination;
    }
}

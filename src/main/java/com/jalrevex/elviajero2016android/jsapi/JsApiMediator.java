/*
 * Bridges a WebView page and a set of named JsApiService objects in both directions. The page
 * calls out with JSON events, and each type has its own effect. The bridge event records the
 * JavaScript object that receives input. The subclass's ready event stores the API version and id
 * and activates every registered service. The subclass's actions event routes each action to the
 * service named by its destination. Outgoing data from initializeServices and sendJsonUpdate goes
 * through sendToBridge, which posts a javascript: URL to the UI thread. Messages are addressed to
 * the stored bridge location, so the bridge event is expected before the ready event.
 */
package com.jalrevex.elviajero2016android.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.utils.Version;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * First, it sends to each <code>JsApiService</code> that's it's connected (some could be available to all <code>JsApiMediator</code>s
 * and some other not) it's <em>activate()</em> method. This could generate an <code>Init</code> action
 * in the service that has to be processed.
 * <code>JsApiMediator</code> can also receive events. Right now, only the event <code>BridgeInitialized</code>
 * is processed here. All the others can be delegated to an specific <code>JsApiMediator</code>.
 */
public class JsApiMediator {

    /**
     * Keyed by each service's getName(). LinkedHashMap keeps insertion order, and that order sets
     * both the activation order and the order of responses in the _initialize array.
     */
    protected Map<String, JsApiService>     _services                       = new LinkedHashMap<>();
    /**
     * Size in characters of serialized JSON (1024 * 1024 = 1048576), compared against only in
     * sendToBridge.
     */
    public static int                       MESSAGE_CHUNK_SIZE              = 1024  *1024;

    /**
     * JavaScript expression for the page-side bridge object. Set by BridgeInitialized and read on
     * the UI thread each time a message is posted.
     */
    private String                          _bridgeLocation                 = null;
    private Version                         _apiVersion                     = null;
    private String                          _apiId                          = null;
    /**
     * Lazily computed from _apiVersion by canSendPartialInput; null means not yet computed.
     */
    private Boolean                         _canSendPartialInput            = null;

    private WebView                         _webView                        = null;

    @Inject
    ThreadUtils                             _threadUtils;

    /**
     * Every communication with the WebView is run on the UI thread.
     */
    public JsApiMediator(WebView webView) {
        _webView = webView;

        // Injection runs here in the base constructor, so _threadUtils and a subclass's injected
        // fields are set before a subclass constructor body runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Called from page JavaScript through the WebView's JavaScript interface, which runs off the
     * UI thread. Accepts either one event object or an array of them.
     */
    @JavascriptInterface
    public void out(String apiActionsJson) {
        try {
            // Text that parses to neither an array nor an object falls through both branches and
            // is ignored without logging.
            Object json = new JSONTokener(apiActionsJson).nextValue();

            if (json instanceof JSONArray) {
                JSONArray actionsArray = (JSONArray) json;
                int actionsCount = actionsArray.length();

                // A JSONException on one element ends the loop. Events before it have already been
                // handled, and the rest are dropped.
                for(int i = 0; i < actionsCount; i++) {
                    processJson(actionsArray.getJSONObject(i));
                }
            }
            else if (json instanceof JSONObject) {
                processJson((JSONObject) json);
            }
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", apiActionsJson);
        }
    }

    /**
     * Stamps the full path into the update object itself, wraps it in a one-element array and
     * sends it under _update. For example, {"add":[...]} with path "libraryService.folioMap"
     * becomes [{"add":[...],"path":"libraryService.folioMap"}].
     */
    public void sendJsonUpdate(JSONObject jsonUpdate, String updatePath) {
        try {
            jsonUpdate.put("path", updatePath);

            JSONArray dataJson = new JSONArray();

            dataJson.put(jsonUpdate);

            sendToBridge(dataJson, "_update");
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Subclasses override this and the next method with their own event names.
     */
    protected String getJsApiReadyEventType() {
        return "";
    }

    protected String getJsApiActionsEventType() {
        return "";
    }

    /**
     * Activates each service for this mediator and sends every non-null init response in one array
     * under _initialize. Services that return null contribute nothing.
     */
    private void initializeServices() {
        JSONArray actions = new JSONArray();

        for (JsApiService service : _services.values()) {
            JSONObject response = service.activate(this);

            if (response != null) {
                actions.put(response);
            }
        }

        sendToBridge(actions, "_initialize");
    }

    /**
     * Expects {"event":{"type":...}}; a missing key throws back to out.
     */
    private void processJson(JSONObject eventJson) throws JSONException {
        JSONObject data = eventJson.getJSONObject("event");
        String type = data.getString("type");

        if (type.equals("BridgeInitialized")) {
            _bridgeLocation = data.getString("bridgeLocation");
        }
        else if (type.equals(getJsApiReadyEventType())) {
            _apiVersion = Version.fromString(data.getString("version"));
            _apiId = data.getString("id");

            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);

            // Runs after the version is stored, because sending reads it through
            // canSendPartialInput.
            initializeServices();
        }
        else if (type.equals(getJsApiActionsEventType())) {
            JSONArray actionsArray = data.getJSONArray("actions");
            int actionsCount = actionsArray.length();

            for(int i = 0; i < actionsCount; i++) {
                JsApiAction action = new JsApiAction(actionsArray.getJSONObject(i));

                // Actions whose destination matches no registered service are skipped silently.
                if (_services.containsKey(action.getDestination())) {
                    _services.get(action.getDestination()).processAction(action);
                }
            }
        }
    }

    /**
     * True only when the API version is above 1.0: for example, 1.1 gives true and 1.0 gives
     * false. The result is cached on first use, so a later ready event does not change it.
     */
    private boolean canSendPartialInput() {
        if (_canSendPartialInput == null) {
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }

        return _canSendPartialInput;
    }

    private void sendToBridge(JSONArray dataJson, String updatePath) {
        // Serialized on the calling thread before posting, so later changes to dataJson do not
        // alter this message.
        final String messageString = dataJson.toString();

        if (canSendPartialInput() && messageString.length() > MESSAGE_CHUNK_SIZE) {
            // Sending the message in chunks is not implemented.
        }

        // WebView calls belong on the UI thread, and out runs elsewhere, so every send is posted.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Produces, for example, javascript:bridge.input([{...}],'_update'), where bridge
                // is the stored location. The JSON text is inserted as a JavaScript literal and
                // the path goes in single quotes.
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')",
                        _bridgeLocation, messageString, updatePath));
            }
        });
    }

    /**
     * Id from the latest ready event, or null before one arrives.
     */
    public String getId() {
        return _apiId;
    }
}

/*
 * Base for a named service reached through one or more mediators. activate registers the calling
 * mediator and returns init JSON; onActivate runs only on the first activation. processAction
 * dispatches page actions to the add or call hooks. sendUpdate prefixes the service name to a path
 * and pushes the update through every registered mediator, but only once the service is active.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public abstract class JsApiService {
    /**
     * Copy-on-write, so sendUpdate can iterate while another mediator is being added; a mediator
     * added twice is kept once.
     */
    protected Set<JsApiMediator>   _mediators  = new CopyOnWriteArraySet<>();
    protected boolean              _active     = false;

    public abstract String getName();

    public JSONObject onActivate() {
        return getInitJson();
    }

    protected abstract JSONObject getInitJson();

    public JSONObject activate(JsApiMediator mediator) {
        JSONObject response;

        _mediators.add(mediator);

        // _active never resets, so onActivate runs once per instance however many mediators
        // activate it.
        if (!_active) {
            _active = true;

            response = onActivate();
        }
        else {
            response = getInitJson();
        }

        return response;
    }

    public void processAction(JsApiAction action) {
        if (action.action.equals("add")) {
            add(action);
        }
        else if (action.action.equals("call")) {
            call(action);
        }
        else {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
        }
    }

    protected void add(JsApiAction action) {
    }

    protected void call(JsApiAction action) {

    }

    protected void sendUpdate(JSONObject update) {
        sendUpdate(update, null);
    }

    protected void sendUpdate(JSONObject update, String path) {
        if (_active) {
            String servicePath = getName();
            // For example, name "libraryService" with path "folioMap" gives
            // "libraryService.folioMap"; a null or empty path gives just the name.
            String fullUpdatePath = Strings.isNullOrEmpty(path) ? servicePath : servicePath + "." + path;

            for (JsApiMediator mediator: _mediators) {
                mediator.sendJsonUpdate(update, fullUpdatePath);
            }
        }
    }
}

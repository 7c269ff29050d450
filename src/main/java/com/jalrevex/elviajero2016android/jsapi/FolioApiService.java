/*
 * Base for JS services that publish folios to the page. init builds one change handler, and
 * addFolioSignals and removeFolioSignals attach and detach that same instance on a folio's changed
 * signal, so init has to run before either of them. On each change the handler turns the folio
 * into JSON with getFolioJson and passes both to the subclass's sendFolioUpdate.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.PropertyChange;
import com.jalrevex.elviajero2016android.signal.Signal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JS service that publishes folios: their JSON, and an update whenever a watched folio changes.
 */
public abstract class FolioApiService extends JsApiService {

    /**
     * Null until init runs; a single shared instance lets remove find exactly what add registered.
     */
    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;

    protected void init() {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes) {
                // Only the first change's owner is sent, whatever the list's other entries hold.
                Folio folio = changes.get(0).getOwner();
                try {
                    sendFolioUpdate(getFolioJson(folio), folio);
                } catch (JSONException e) {
                    // A JSON failure is logged under JS_BRIDGE and that update is dropped.
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
    }

    protected abstract void sendFolioUpdate(JSONObject folioUpdate, Folio folio) throws JSONException;

    protected void addFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().add(_folioChangedHandler);
        }
    }

    protected void removeFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().remove(_folioChangedHandler);
        }
    }

    /** @return the folio as the page sees it, or null for no folio */
    protected JSONObject getFolioJson(Folio folio) throws JSONException {
        if (folio == null) {
            return null;
        }
        // Nine fields go to the page; org.json drops a key whose value is null, so a folio with no
        // title has no "title" key.
        return new JSONObject()
                .put("id", folio.getId())
                .put("productId", folio.getProductId())
                .put("title", folio.getTitle())
                .put("version", folio.getVersion())
                .put("isFree", folio.isFree())
                .put("entitlementType", folio.getEntitlementType())
                .put("isInstalled", folio.isInstalled())
                .put("isViewable", folio.isViewable())
                .put("isDownloading", folio.isDownloading());
    }
}

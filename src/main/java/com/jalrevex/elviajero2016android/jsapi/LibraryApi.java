/*
 * Exposes the library's folios to the page as the "libraryService" service. On first activation it
 * creates handlers and subscribes to the folio map's add and remove signals and to each existing
 * folio. It then returns a listing of all folios as init JSON. After that, additions and removals
 * are pushed as add and remove updates on the folioMap path. Per-folio changes go out through
 * sendFolioUpdate under folioMap['id'].
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared by every mediator holding it. Signal registration therefore happens once,
 * while updates go to all registered mediators.
 */
@Singleton
public class LibraryApi extends FolioApiService {

    private LibraryModel                    _libraryModel                       = null;
    private Signal.Handler<List<Folio>>    _folioRemovedHandler                = null;
    private Signal.Handler<List<Folio>>    _folioAddedHandler                  = null;

    @Inject
    LibraryApi(LibraryModel libraryModel) {
        _libraryModel = libraryModel;
    }

    @Override
    public String getName() {
        return "libraryService";
    }

    @Override
    public JSONObject onActivate() {
        // Must run before the handlers are registered below, since both handler fields are null
        // until then.
        init();

        SignalingMap<String, Folio> folioMap = _libraryModel.getFolios();

        // With no folio map, nothing is subscribed, and getInitJson sends an empty folio list.
        if (folioMap != null) {
            folioMap.getAddSignal().add(_folioAddedHandler);
            folioMap.getRemoveSignal().add(_folioRemovedHandler);

            for(Folio folio: folioMap.values()) {
                addFolioSignals(folio);
            }
        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        // Shape: {"path":"libraryService","update":{"folioMap":[folio, ...]}}. Returns null on a
        // JSON error, and initializeServices leaves null out of the init array.
        JSONObject initJson = null;

        try {
            initJson = new JSONObject();
            initJson.put("path", getName());

            JSONObject foliosJson = new JSONObject();
            JSONArray foliosJsonArray = new JSONArray();
            SignalingMap<String, Folio> folios = _libraryModel.getFolios();
            Map<String, Folio> folioMap = folios != null ? folios.clone() : null;

            if (folioMap != null) {
                for(Folio folio: folioMap.values()) {
                    foliosJsonArray.put(getFolioJson(folio));
                }
            }

            foliosJson.put("folioMap", foliosJsonArray);
            initJson.put("update", foliosJson);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            initJson = null;
        }

        return initJson;
    }

    @Override
    protected void init() {
        super.init();

        _folioAddedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
                onFolioAdded(folios);
            }
        };

        _folioRemovedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
                onFolioRemoved(folios);
            }
        };
    }

    @Override
    protected void sendFolioUpdate(JSONObject folioUpdate, Folio folio) throws JSONException {
        JSONObject outUpdate = new JSONObject();

        outUpdate.put("update", folioUpdate);
        // For example, folio id "abc" ends up at path "libraryService.folioMap['abc']", with the
        // change wrapped as {"update": folioUpdate}.
        sendUpdate(outUpdate, "folioMap['" + folio.getId() + "']");
    }

    private void sendFolioMapUpdate(JSONObject foliosUpdate) throws JSONException {
        sendUpdate(foliosUpdate, "folioMap");
    }

    /**
     * Subscribes to each new folio so its later changes are reported, then sends {"add":[folio
     * json, ...]} for the whole batch in one update.
     */
    private void onFolioAdded(List<Folio> folios) {
        try {
            JSONObject addUpdate = new JSONObject();
            JSONArray addArrayJson = new JSONArray();

            for (Folio folio : folios) {
                addFolioSignals(folio);
                addArrayJson.put(getFolioJson(folio));
            }

            addUpdate.put("add", addArrayJson);
            sendFolioMapUpdate(addUpdate);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Unsubscribes each removed folio and sends only ids, as {"remove":["id", ...]}.
     */
    private void onFolioRemoved(List<Folio> folios) {
        try {
            JSONObject removeUpdate = new JSONObject();
            JSONArray removeArrayJson = new JSONArray();

            for (Folio folio : folios) {
                removeFolioSignals(folio);
                removeArrayJson.put(folio.getId());
            }

            removeUpdate.put("remove", removeArrayJson);
            sendFolioMapUpdate(removeUpdate);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }
}

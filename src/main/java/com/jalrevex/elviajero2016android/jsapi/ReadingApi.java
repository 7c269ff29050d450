/*
 * Exposes the folio currently being viewed to the page as the "readingService" service. On first
 * activation it creates a handler and subscribes to the current folio and to the view model's
 * current-folio change signal. It then returns the current folio as init JSON. When the current
 * folio changes, subscriptions move from the old folio to the new one and the new folio is sent
 * whole. Per-folio changes go out through sendFolioUpdate on the currentFolio path.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.signal.ChangeSignalMessage;
import com.jalrevex.elviajero2016android.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ReadingApi extends FolioApiService {
    private FolioViewModel _folioViewModel = null;
    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

    @Inject
    public ReadingApi(FolioViewModel folioViewModel) {
        _folioViewModel = folioViewModel;
    }

    @Override
    public String getName() {
        return "readingService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject initJson = null;

        try {
            // Same shape as the change update:
            // {"path":"readingService","update":{"currentFolio":folio json}}. Null on a JSON
            // error.
            initJson = getFolioUpdateJson(getCurrentFolio());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return initJson;
    }

    @Override
    public JSONObject onActivate() {
        // Must come first so that _currentFolioChanged exists before it is registered.
        init();

        addFolioSignals(getCurrentFolio());

        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);

        return super.onActivate();
    }

    @Override
    protected void sendFolioUpdate(JSONObject folioUpdate, Folio folio) throws JSONException {
        JSONObject outUpdate = new JSONObject();

        outUpdate.put("update", folioUpdate);
        // The full path becomes "readingService.currentFolio".
        sendUpdate(outUpdate, "currentFolio");
    }

    @Override
    protected void init() {
        super.init();

        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> change) {
                onCurrentFolioChanged(change.getOldValue(), change.getNewValue());
            }
        };
    }

    private Folio getCurrentFolio() {
        return _folioViewModel.getCurrentFolio();
    }

    private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio) {
        removeFolioSignals(oldFolio);

        // When the current folio becomes null, the old folio is unsubscribed and nothing is sent.
        if (newFolio != null) {
            addFolioSignals(newFolio);

            try {
                // No extra path is given, so sendUpdate targets just "readingService". The "path"
                // already in the JSON is overwritten with that same value.
                sendUpdate(getFolioUpdateJson(newFolio));
            } catch (JSONException e) {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    }

    private JSONObject getFolioUpdateJson(Folio folio) throws JSONException {
        JSONObject initJson = new JSONObject();

        initJson.put("path", getName());

        JSONObject folioJson = new JSONObject();

        folioJson.put("currentFolio", getFolioJson(folio));
        initJson.put("update", folioJson);

        return initJson;
    }
}

/*
 * Exercises the JavaScript bridge mediators for the library and reading APIs. It feeds them,
 * through out(), the JSON event strings a page would send, then decodes the javascript: URL the
 * web view last loaded. A handshake is a BridgeInitialized event naming the bridge location
 * followed by an APIReady event. Only after it does a mediator send _initialize with one entry per
 * service. Changes on the injected singletons then arrive as _update messages, and call actions
 * are answered the same way. Every check reads only the last loaded URL, so each assertion has to
 * follow directly the step that produced it.
 */
package com.jalrevex.elviajero2016android.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.FolioFactory;
import com.jalrevex.elviajero2016android.utils.ModificationKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import dagger.Module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Drives the mediators as the page's bridge scripts do and reads what the web view was sent. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * An empty, incomplete library module, used only to extend the application graph so this
     * test's fields can be injected.
     */
    @Module(injects = JsBridgeTest.class, library = true, complete = false)
    static class TestModule {
    }

    /**
     * Names window.readerJsBridge as the bridge location; sent() expects every outgoing message to
     * be a call to that object's input function.
     */
    private static final String BRIDGE =
            "{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.readerJsBridge\"}}";

    @Inject LibraryModel _libraryModel;
    @Inject FolioViewModel _folioViewModel;
    @Inject FolioFactory _folioFactory;

    /**
     * The same key is passed to every createFolio and setTitle call in these tests.
     */
    private final ModificationKey _key = new ModificationKey();
    private WebView _webView;

    @Before
    public void setUp() {
        _webView = new WebView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void handshakeAnswersOnlyItsOwnApiWithEveryService() throws JSONException {
        JsApiMediator mediator = new LibraryApiMediator(_webView);
        // The ready event names the Reading API, which a library mediator does not answer, so
        // nothing is loaded into the web view.
        mediator.out("[" + BRIDGE + "," + ready("Reading") + "]");
        assertNull(shadowOf(_webView).getLastLoadedUrl());

        mediator.out(ready("Library"));
        assertEquals(Arrays.asList("authenticationService", "libraryService", "transactionService", "dialogService",
                "deviceService", "configurationService", "analyticsService", "settingsService"), paths(sent("_initialize")));
        // The mediator's id is taken from the id field of the ready event.
        assertEquals("p1", mediator.getId());
    }

    @Test
    public void libraryApiPushesFoliosAndAnswersCalls() throws JSONException {
        JsApiMediator mediator = handshake(new LibraryApiMediator(_webView), "Library");
        Folio folio = _folioFactory.createFolio(_key, "f1");
        _libraryModel.getFolios().put("f1", folio);
        // Adding to the folio map is pushed as an add on libraryService.folioMap; a title change
        // goes to that folio's own path, and a removal lists the id under remove.
        JSONObject added = sent("_update").getJSONObject(0);
        assertEquals("libraryService.folioMap", added.getString("path"));
        assertEquals("f1", added.getJSONArray("add").getJSONObject(0).getString("id"));

        folio.setTitle(_key, "Second title");
        JSONObject changed = sent("_update").getJSONObject(0);
        assertEquals("libraryService.folioMap['f1']", changed.getString("path"));
        assertEquals("Second title", changed.getJSONObject("update").getString("title"));

        // A call action is answered on configurationService's path with the same callbackId; for
        // the nothing: scheme, urlCanBeOpened is false.
        mediator.out(actions("Library", call("configurationService",
                "{\"method\":\"canOpenURL\",\"url\":\"nothing:x\",\"callbackId\":\"7\"}")));
        JSONObject answer = sent("_update").getJSONObject(0);
        assertEquals("configurationService", answer.getString("path"));
        assertEquals("7", answer.getJSONObject("update").getString("callbackId"));
        assertFalse(answer.getJSONObject("update").getBoolean("urlCanBeOpened"));

        _libraryModel.getFolios().remove("f1");
        assertEquals("f1", sent("_update").getJSONObject(0).getJSONArray("remove").getString(0));
    }

    @Test
    public void readingApiPublishesTheCurrentFolio() throws JSONException {
        JsApiMediator mediator = new ReadingApiMediator(_webView);
        // The current folio is set before the handshake, so the first _initialize entry,
        // readingService, already carries it as currentFolio.
        inject();
        Folio folio = _folioFactory.createFolio(_key, "f1");
        _folioViewModel.setCurrentFolio(folio);
        handshake(mediator, "Reading");
        JSONArray init = sent("_initialize");
        assertEquals(Arrays.asList("readingService", "transactionService", "dialogService", "deviceService",
                "configurationService", "analyticsService", "folioDataService"), paths(init));
        assertEquals("f1", init.getJSONObject(0).getJSONObject("update").getJSONObject("currentFolio").getString("id"));

        folio.setTitle(_key, "New title");
        JSONObject changed = sent("_update").getJSONObject(0);
        assertEquals("readingService.currentFolio", changed.getString("path"));
        assertEquals("New title", changed.getJSONObject("update").getString("title"));

        // Replacing the current folio updates the readingService path as a whole, not
        // currentFolio's own path.
        _folioViewModel.setCurrentFolio(_folioFactory.createFolio(_key, "f2"));
        JSONObject current = sent("_update").getJSONObject(0);
        assertEquals("readingService", current.getString("path"));
        assertEquals("f2", current.getJSONObject("update").getJSONObject("currentFolio").getString("id"));
    }

    @Test
    public void ignoresUnknownServicesAndActionsAndLogsMalformedJson() throws JSONException {
        JsApiMediator mediator = handshake(new ReadingApiMediator(_webView), "Reading");
        // Saved so the test can show later that none of the bad input made the web view load
        // anything new.
        String initialized = shadowOf(_webView).getLastLoadedUrl();
        // A call to an unknown service and an unknown action are both dropped, the second with a
        // log entry; the truncated JSON that follows is logged as unparseable.
        mediator.out(actions("Reading", call("noSuchService", "{\"method\":\"canOpenURL\"}"),
                "{\"action\":\"remove\",\"destination\":\"configurationService\",\"data\":{}}"));
        mediator.out("{\"event\":");
        assertEquals(initialized, shadowOf(_webView).getLastLoadedUrl());
        assertTrue(logged("Unknown JS action: remove"));
        assertTrue(logged("Can't parse JSON data from bridge: {\"event\":"));
    }

    private JsApiMediator handshake(JsApiMediator mediator, String api) {
        // BridgeInitialized and APIReady are sent together in one JSON array.
        mediator.out("[" + BRIDGE + "," + ready(api) + "]");
        inject();
        return mediator;
    }

    /** After the mediator: the test graph then shares the application graph's singletons. */
    private void inject() {
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
    }

    private static String ready(String api) {
        // Builds the ready event, for example LibraryAPIReady with id p1.
        return "{\"event\":{\"type\":\"" + api + "APIReady\",\"version\":\"1.0\",\"id\":\"p1\"}}";
    }

    private static String actions(String api, String... actions) {
        // Wraps the given action objects in one APIActions event for the named API.
        return "{\"event\":{\"type\":\"" + api + "APIActions\",\"actions\":[" + String.join(",", actions) + "]}}";
    }

    private static String call(String service, String data) {
        // Builds a call action whose data is spliced in as raw JSON.
        return "{\"action\":\"call\",\"destination\":\"" + service + "\",\"data\":" + data + "}";
    }

    private JSONArray sent(String path) throws JSONException {
        // Expects the URL to have the form
        // javascript:window.readerJsBridge.input(<array>,'<path>'), fails with the URL as the
        // message otherwise, and returns the array between the two parts.
        String url = shadowOf(_webView).getLastLoadedUrl();
        String prefix = "javascript:window.readerJsBridge.input(";
        String suffix = ",'" + path + "')";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(suffix));
        return new JSONArray(url.substring(prefix.length(), url.length() - suffix.length()));
    }

    private static List<String> paths(JSONArray messages) throws JSONException {
        // Collects each message's path in order, which keeps the service order of _initialize for
        // comparison.
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            paths.add(messages.getJSONObject(i).getString("path"));
        }
        return paths;
    }

    private static boolean logged(String message) {
        // Needs an exact match on the message text, looking only at entries logged under the
        // Dps.JS_BRIDGE tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dps.JS_BRIDGE")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}

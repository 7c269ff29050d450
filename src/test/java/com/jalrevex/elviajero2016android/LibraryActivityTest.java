/*
 * Drives LibraryActivity in Robolectric against a DistributionServer that serves files the tests
 * write into a temporary folder. Each test serves a catalog, and sometimes folio XML or a preview,
 * then builds the activity with setup(). It then polls with await until the covers, the banner or
 * LibraryModel reach the expected state. The banner tests take the banner web view's JsApiMediator
 * and feed it the JSON messages the page would send: first the bridge and API setup events, then
 * service calls built by call.
 */
package com.jalrevex.elviajero2016android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.folioview.FolioActivity;
import com.jalrevex.elviajero2016android.jsapi.JsApiMediator;
import com.jalrevex.elviajero2016android.library.CoverGroup;
import com.jalrevex.elviajero2016android.library.CoverView;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.library.settings.SettingsActivity;
import com.jalrevex.elviajero2016android.stubs.DistributionServer;
import com.jalrevex.elviajero2016android.webview.DpsAbstractWebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The library screen's jobs, as the app starts them, against the stubs/ distribution server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
    /**
     * Gives each test an empty server root, so files served by one test never leak into another.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    /**
     * Each test assigns this through serve before building the activity, and tearDown stops it.
     */
    private DistributionServer _server;

    /**
     * Looks the type up in the application's object graph, so tests read the LibraryModel and
     * SettingsService the app itself is given.
     */
    public static <T> T graph(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    /** Serves the files given as name, text pairs, and points the app at it. */
    public static DistributionServer serve(File folder, String... files) throws Exception {
        // The varargs alternate path and content, for example ("catalog.json", "{...}") writes one
        // file. An odd count would index past the end at files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(folder, files[i]);
            // Creates nested folders such as folios/f1/ before writing, since Files.writeString
            // does not create parents.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), files[i + 1]);
        }
        DistributionServer server = DistributionServer.start(folder);
        // The URL is known only once the server is running, and it must be stored before the
        // activity is built so the library fetches from it.
        graph(SettingsService.class).set("DistributionServerUrl", server.getUrl());
        return server;
    }

    /** A 90 x 120 portrait preview of the folio for the server's folder. */
    public static File preview(File folder, String folioId) throws Exception {
        // Written under previews/<folioId>/portrait.png in the served folder, the location
        // browsePreviewDownloadAndOpen relies on for the Alpha cover.
        File preview = new File(folder, "previews/" + folioId + "/portrait.png");
        preview.getParentFile().mkdirs();
        // A blank RGB image. Only its 90-pixel width is checked later, to tell the loaded preview
        // from any placeholder.
        ImageIO.write(new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB), "png", preview);
        return preview;
    }

    /** Runs the main looper (layout included) until done. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Checked once before idling, so a condition that already holds returns without touching
        // the looper.
        boolean isDone = done.call();
        // Up to 500 rounds, each advancing the looper clock 20 ms so delayed posts and layout run,
        // and sleeping 10 ms so background threads progress. That is about 10 s of looper time and
        // at least 5 s of real time.
        for (int i = 0; i < 500 && !isDone; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            isDone = done.call();
        }
        assertTrue("timed out", isDone);
    }

    /**
     * Gathers the visible covers in grid order, row by row and column by column. Grid children
     * that are not CoverGroup contribute nothing, and hidden cells are left out.
     */
    private static List<CoverView> covers(LibraryActivity activity) {
        List<CoverView> covers = new ArrayList<CoverView>();
        ViewGroup grid = activity.findViewById(R.id.coverGridView);
        for (int c = 0; c < grid.getChildCount(); c++) {
            for (int i = 0; grid.getChildAt(c) instanceof CoverGroup && i < ((CoverGroup) grid.getChildAt(c)).getNumColumns(); i++) {
                CoverView cover = ((CoverGroup) grid.getChildAt(c)).getCoverView(i);
                if (cover.getVisibility() == View.VISIBLE) covers.add(cover);
            }
        }
        return covers;
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void browsePreviewDownloadAndOpen() throws Exception {
        // Only f1 gets a preview and a Folio.xml, so only Alpha can show an image and be
        // downloaded.
        preview(_folder.getRoot(), "f1");
        // The catalog lists Beta before Alpha, yet the checks below expect Alpha's cover first.
        _server = serve(_folder.getRoot(),
                "catalog.json", "{\"folios\":[{\"id\":\"f2\",\"title\":\"Beta\",\"free\":false},{\"id\":\"f1\",\"title\":\"Alpha\",\"free\":true}]}",
                "folios/f1/Folio.xml", "<folio id=\"f1\" version=\"1\" title=\"Alpha\"/>");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();

        await(() -> covers(activity).size() == 2);
        CoverView alpha = covers(activity).get(0);
        CoverView beta = covers(activity).get(1);
        assertEquals("Alpha", ((TextView) alpha.getChildAt(1)).getText().toString());
        assertEquals("Beta", ((TextView) beta.getChildAt(1)).getText().toString());
        ImageView preview = (ImageView) alpha.getChildAt(0);
        // Waits until the preview's bitmap is the 90-wide image written above.
        await(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 90);

        LibraryModel model = graph(LibraryModel.class);
        // Beta is clicked first. It is not free and has no Folio.xml, and the last assertion
        // checks that this click installed nothing.
        beta.performClick();
        alpha.performClick();
        // The first click on an uninstalled Alpha installs it and starts no activity. Only the
        // second click, after the install, opens the reader with folioId "f1".
        await(() -> model.getFolios().get("f1").isInstalled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        alpha.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("f1", started.getStringExtra("folioId"));
        assertFalse(model.getFolios().get("f2").isInstalled());
    }

    /** The banner's library API mediator, the bridge and the API set up as the banner page does. */
    private static JsApiMediator bannerMediator(LibraryActivity activity) throws Exception {
        // The banner view may appear only after setup returns, so the test waits for it before
        // looking up its bridge.
        await(() -> activity.findViewById(R.id.entitlementBannerView1) != null);
        // Takes the object registered on the banner web view under MEDIATOR_INTERFACE, the entry
        // point the page's script calls.
        JsApiMediator mediator = (JsApiMediator) shadowOf((DpsAbstractWebView) activity.findViewById(R.id.entitlementBannerView1))
                .getJavascriptInterface(DpsAbstractWebView.MEDIATOR_INTERFACE);
        // Sends BridgeInitialized and then LibraryAPIReady with id 'banner'. Every call the tests
        // send later comes after these two events.
        mediator.out("[{event:{type:'BridgeInitialized',bridgeLocation:'window.readerJsBridge'}},"
                + "{event:{type:'LibraryAPIReady',version:'1.0',id:'banner'}}]");
        return mediator;
    }

    /**
     * Builds one LibraryAPIActions message holding a single call action. For example,
     * call("settingsService", "displaySettingsDialog") produces destination:'settingsService',
     * data:{method:'displaySettingsDialog'}.
     */
    private static String call(String service, String method) {
        return "[{event:{type:'LibraryAPIActions',actions:[{action:'call',destination:'" + service + "',data:{method:'" + method + "'}}]}}]";
    }

    @Test
    public void bannerSignInOpensTheSignInDialogAndTheMenuFollowsTheSignIn() throws Exception {
        // An empty catalog leaves no covers, so only the banner and the menu take part.
        _server = serve(_folder.getRoot(), "catalog.json", "{\"folios\":[]}");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        JsApiMediator mediator = bannerMediator(activity);
        View banner = activity.findViewById(R.id.entitlementBannerView1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        mediator.out(call("authenticationService", "displaySignIn"));
        LibraryModel model = graph(LibraryModel.class);
        // Waits until LibraryModel has no state-changing operation pending before reading the
        // latest dialog.
        await(() -> model.getCurrentStateChangingOperation() == null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.signInUser)).setText("reader");
        ((EditText) dialog.findViewById(R.id.signInPassword)).setText("reader-password");
        // The positive button submits the typed name and password. The test then waits until the
        // model is signed in and the banner has gone.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> model.isSignedIn() && banner.getVisibility() == View.GONE);

        // Once signed in, the options menu holds one item. Selecting it signs out, and the menu
        // empties again.
        await(() -> shadowOf(activity).getOptionsMenu().size() == 1);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
        await(() -> !model.isSignedIn() && menu.size() == 0);
    }

    @Test
    public void aRenameInTheCatalogReachesTheCoverOnScreen() throws Exception {
        _server = serve(_folder.getRoot(), "catalog.json", "{\"folios\":[{\"id\":\"f1\",\"title\":\"Andes\"}]}");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        await(() -> covers(activity).size() == 1);
        TextView title = (TextView) covers(activity).get(0).getChildAt(1);
        assertEquals("Andes", title.getText().toString());
        // Rewrites the served catalog on disk, so the next fetch from the server returns the new
        // title.
        Files.writeString(new File(_folder.getRoot(), "catalog.json").toPath(), "{\"folios\":[{\"id\":\"f1\",\"title\":\"Andes 2016\"}]}");
        // Calls update directly rather than waiting for the app to refresh by itself.
        graph(LibraryModel.class).update();
        // The TextView captured before the update must change in place, so the test fails if the
        // cover is replaced by a new view.
        await(() -> title.getText().toString().equals("Andes 2016"));
    }

    @Test
    public void theBannerSettingsButtonOpensTheSettings() throws Exception {
        _server = serve(_folder.getRoot(), "catalog.json", "{\"folios\":[]}");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Reads the real banner asset, so the test fails if the page stops making the call that
        // the next lines simulate.
        String page = new String(ByteStreams.toByteArray(activity.getAssets().open("banner/banner.html")), "UTF-8");
        assertTrue(page.contains("readerApi.call('settingsService', 'displaySettingsDialog')"));
        bannerMediator(activity).out(call("settingsService", "displaySettingsDialog"));
        // Peeks first, so the started intent stays queued for getNextStartedActivity below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

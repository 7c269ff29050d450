/*
 * Tests the Operation base class directly on its own BackgroundExecutor, and tests SignOut's
 * branches through LibraryModel. setUp serves a catalog with f1 and f2 and waits for one update,
 * so both folios exist before each test. Operations the model starts are awaited with awaitDone,
 * which watches the model's current operation. Operations the test builds are started with run,
 * which waits on their work-done signal. entitle writes an entitlement type onto a loaded folio
 * from inside an operation that holds a key.
 */
package com.jalrevex.elviajero2016android.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.vo.FolioDescriptor;
import com.jalrevex.elviajero2016android.stubs.DistributionServer;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dagger.ObjectGraph;

/** The operation framework and SignOut's branches. */
@RunWith(RobolectricTestRunner.class)
public class OperationTest {
    @Rule public TemporaryFolder _temp = new TemporaryFolder();
    private ObjectGraph _graph;
    private LibraryModel _model;
    private DistributionServer _server;
    private final BackgroundExecutor _executor = new BackgroundExecutor();

    @Before
    public void setUp() throws Exception {
        _graph = MainApplication.getApplication().getApplicationGraph();
        _model = _graph.get(LibraryModel.class);
        final File folder = _temp.newFolder("server");
        write(new File(folder, "catalog.json"), "{\"folios\":[{\"id\":\"f1\",\"title\":\"Free\",\"productId\":\"p1\",\"version\":2,\"free\":true},"
                + "{\"id\":\"f2\",\"title\":\"Paid\",\"productId\":\"p2\",\"version\":1,\"free\":false}]}");
        _server = DistributionServer.start(folder);
        _graph.get(SettingsService.class).set("DistributionServerUrl", _server.getUrl());
        // Waiting here matters because a job that a test starts while this update is still current
        // can be turned down with null.
        awaitDone(_model.update());
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Waits until an operation that the model started has left it. */
    private <O extends Operation<?>> O awaitDone(O operation) throws Exception {
        // Polls every 10 ms, up to 1000 times, while the model still holds this operation; an
        // operation that has already left passes at once.
        for (int i = 0; i < 1000 && _model.getCurrentStateChangingOperation() == operation; i++) Thread.sleep(10);
        assertTrue("operation did not finish", _model.getCurrentStateChangingOperation() != operation);
        return operation;
    }

    private <O extends Operation<T>, T> O run(O operation) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        operation.getWorkDoneSignal().add(o -> done.countDown());
        // Starts the operation directly on the executor rather than through the model, and fails
        // if its work-done signal does not arrive within ten seconds.
        operation.start(_executor);
        assertTrue("operation did not finish", done.await(10, TimeUnit.SECONDS));
        return operation;
    }

    @Test
    public void anOperationStartsOnceRunsUnlessCancelledAndKeepsWhatItThrew() throws Exception {
        final int[] runs = new int[1];
        final Operation<Void> failing = new Operation<Void>(false) {
            @Override
            protected void doWork() {
                runs[0]++;
                throw new IllegalStateException("broken");
            }
        };
        final int[] removed = new int[1];
        failing.getRemovedSignal().add(operation -> removed[0]++);
        run(failing);
        assertEquals("broken", failing.getThrowable().getMessage());
        // The removed signal fired once after the failed run, and starting the operation a second
        // time throws DoubleStartException.
        assertEquals(1, removed[0]);
        try {
            failing.start(_executor);
            fail("started twice");
        } catch (Operation.DoubleStartException expected) {
        }

        final Operation<Void> cancelled = new Operation<Void>(false) {
            @Override
            protected void doWork() {
                runs[0]++;
            }
        };
        // Cancelling before start still ends in a work-done signal, or run would time out, but
        // doWork never runs, so the count stays at 1 from the failing operation.
        cancelled.cancel();
        run(cancelled);
        assertEquals(1, runs[0]);
    }

    @Test
    public void offlineSignOutClearsOnlyIntegratorEntitlements() throws Exception {
        entitle("f1", "integrator");
        entitle("f2", "purchase");
        final ConnectivityManager connectivity = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sign-out runs offline and clears only the integrator
        // entitlement, leaving the purchase one in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        awaitDone(_model.signOut());
        assertEquals("", _model.getFolios().get("f1").getEntitlementType());
        assertEquals("purchase", _model.getFolios().get("f2").getEntitlementType());
        assertEquals("", Folio.getDao().queryForId("f1").getEntitlementType());
    }

    @Test
    public void signOutDuringAnUpdateCancelsItAndRunsAfterIt() throws Exception {
        awaitDone(_model.signIn("reader", "reader-password"));
        final CountDownLatch release = new CountDownLatch(1);
        // A loopback server on a free port that holds each response until release opens, which
        // keeps the update current.
        final HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            final byte[] body = "{\"folios\":[{\"id\":\"new\"}]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            _graph.get(SettingsService.class).set("DistributionServerUrl", "http://127.0.0.1:" + slow.getAddress().getPort());
            final LibraryUpdate update = _model.update();
            // A sign-out requested during the update returns null and leaves the reader signed in
            // for now.
            assertNull(_model.signOut());
            assertTrue(_model.isSignedIn());
            release.countDown();
            awaitDone(update);
            // The sign-out then runs after the update, and the update's catalog entry "new" is
            // never added.
            for (int i = 0; i < 1000 && _model.isSignedIn(); i++) Thread.sleep(10);
            assertFalse(_model.isSignedIn());
            assertFalse(_model.getFolios().containsKey("new"));
        } finally {
            // Stops the server with no delay, even if an assertion failed.
            slow.stop(0);
        }
    }

    private void entitle(String folioId, String type) throws Exception {
        // Writes through the operation's own _key and then persists the model, after setOwner
        // gives the operation the model.
        final Operation<Void> entitle = new Operation<Void>(true) {
            @Override
            protected void doWork() throws Exception {
                final FolioDescriptor descriptor = new FolioDescriptor();
                descriptor.entitlementType = type;
                _model.getFolios().get(folioId).updateWith(_key, descriptor);
                _model.persist();
            }
        };
        entitle.setOwner(_model);
        run(entitle);
        assertEquals(type, _model.getFolios().get(folioId).getEntitlementType());
    }
}

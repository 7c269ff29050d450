/*
 * Drives LibraryModel from the application's Dagger graph against a DistributionServer that serves
 * a two-folio catalog from a temporary folder; setUp writes its URL into SettingsService. Tests
 * seed the database through stored() and start a job on the model (update, signIn, signOut or
 * subscribe). They wait with awaitIdle until no state-changing operation is current, then check
 * both the model's in-memory folios and the rows read back through Folio.getDao(). restart() swaps
 * in a model from a rebuilt graph to check what survives. The last test registers an operation by
 * hand to show that only one state-changing operation runs at a time and that its ModificationKey
 * stops working once it completes.
 */
package com.jalrevex.elviajero2016android.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.entitlement.Entitlement;
import com.jalrevex.elviajero2016android.entitlement.exceptions.EntitlementException;
import com.jalrevex.elviajero2016android.library.operation.Operation;
import com.jalrevex.elviajero2016android.library.operation.SignIn;
import com.jalrevex.elviajero2016android.library.operation.SignOut;
import com.jalrevex.elviajero2016android.library.operation.Subscribe;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.PropertyChange;
import com.jalrevex.elviajero2016android.model.Subscription;
import com.jalrevex.elviajero2016android.model.vo.FolioDescriptor;
import com.jalrevex.elviajero2016android.purchasing.PurchasingService;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.stubs.BillingStandIn;
import com.jalrevex.elviajero2016android.stubs.DistributionServer;
import com.jalrevex.elviajero2016android.stubs.SignInStandIn;
import com.jalrevex.elviajero2016android.utils.ModificationKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;

/** The library jobs as the app runs them through LibraryModel, against the stubs/ servers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryModelTest {
    @Rule public TemporaryFolder _temp = new TemporaryFolder();
    private ObjectGraph _graph;
    private LibraryModel _model;
    private DistributionServer _server;

    @Before
    public void setUp() throws Exception {
        _graph = MainApplication.getApplication().getApplicationGraph();
        _model = _graph.get(LibraryModel.class);
        final File folder = _temp.newFolder("server");
        // Catalog folio f1 is free at version 2 and f2 is paid at version 1; their titles sort
        // opposite to their ids, so sorting by title can be seen.
        write(folder, "catalog.json", "{\"folios\":[{\"id\":\"f1\",\"title\":\"Beta\",\"productId\":\"p1\",\"version\":2,\"free\":true},"
                + "{\"id\":\"f2\",\"title\":\"Alpha\",\"productId\":\"p2\",\"version\":1,\"free\":false}]}");
        _server = DistributionServer.start(folder);
        _graph.get(SettingsService.class).set("DistributionServerUrl", _server.getUrl());
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    static void write(File folder, String name, String text) throws Exception {
        final File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, then checks once more: a
        // condition that turned true on the last try still passes, and one that is still false
        // fails with "timed out".
        for (int i = 0; i < 1000 && !done.call(); i++) Thread.sleep(10);
        assertTrue("timed out", done.call());
    }

    private void awaitIdle() throws Exception {
        // Every job started in these tests is awaited this way, and the model counts as idle once
        // it reports no current state-changing operation.
        await(() -> _model.getCurrentStateChangingOperation() == null);
    }

    /** A folio stored directly, as an earlier run of the app would have left it. */
    private Folio stored(String id, String productId, boolean shouldPersist, boolean installed, String entitlementType) throws Exception {
        // One fresh key creates the folio and makes every change to it. An installed folio also
        // gets installed version 1, and persist() writes the row that the model is later seen to
        // hold.
        final ModificationKey key = new ModificationKey();
        final Folio folio = _model._folioFactory.createFolio(key, id);
        final FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.productId = productId;
        descriptor.entitlementType = entitlementType;
        folio.updateWith(key, descriptor);
        folio.setShouldPersist(key, shouldPersist);
        folio.setInstalled(key, installed);
        if (installed) folio.setInstalledVersion(key, 1);
        folio.persist();
        return folio;
    }

    @Test
    public void loadKeepsPersistedAndInstalledFoliosAndDropsTheRest() throws Exception {
        stored("kept", null, true, false, null);
        stored("installed", null, false, true, null);
        stored("stale", null, false, false, null);
        // Seen from the model after these rows exist, the persisted folio and the installed one
        // remain, and the stale one is gone from memory and from the table.
        assertEquals(Arrays.asList("installed", "kept"), sortedIds(_model.getFolios().values()));
        assertEquals(Arrays.asList("installed", "kept"), sortedIds(Folio.getDao().queryForAll()));
    }

    @Test
    public void updateAddsUpdatesAndRemovesFoliosAndPersists() throws Exception {
        stored("f1", "p1", true, false, null);
        stored("gone", "pg", true, false, null);
        stored("goneInstalled", "pi", true, true, null);
        // Collects each change signal of a view model built over the same model, to show that it
        // follows the update.
        final List<Void> viewModelChanges = new ArrayList<Void>();
        final LibraryViewModel viewModel = new LibraryViewModel(_model, new SignalFactory());
        viewModel.getChangedSignal().add(viewModelChanges::add);

        // update() returns the operation it started, or null while another state-changing
        // operation is current, so non-null means the update began.
        assertNotNull(_model.update());
        awaitIdle();

        assertEquals("Beta", _model.getFolios().get("f1").getTitle());
        assertEquals(2, _model.getFolios().get("f1").getVersion());
        assertFalse(_model.getFolios().get("f2").isFree());
        // f1 takes the catalog's fields and f2 is added. gone is dropped because it is neither in
        // the catalog nor installed, and goneInstalled survives because it is installed; the table
        // matches memory.
        assertEquals(Arrays.asList("f1", "f2", "goneInstalled"), sortedIds(_model.getFolios().values()));
        assertEquals(Arrays.asList("f1", "f2", "goneInstalled"), sortedIds(Folio.getDao().queryForAll()));
        assertNotNull(_model.getServerLastModifiedDate());
        // the view model follows the model: sorted by title (a null title sorts as "null")
        assertFalse(viewModelChanges.isEmpty());
        final List<String> titles = new ArrayList<String>();
        for (Folio folio : viewModel.getDisplayableFolios()) titles.add(folio.getTitle());
        // Alpha and Beta come from the catalog, and untitled goneInstalled comes last because
        // "null" sorts after "Beta", lowercase letters following capitals.
        assertEquals(Arrays.asList("Alpha", "Beta", null), titles);
    }

    @Test
    public void signInAppliesEntitlementsAndAWrongPasswordStaysSignedOut() throws Exception {
        stored("f2", "p2", true, false, null);
        final List<String> changes = new ArrayList<String>();
        // Records the name of every property the model reports as changed, so the test can check
        // that signing in announces isSignedIn.
        _model.getChangedSignal().add(list -> { for (PropertyChange<LibraryModel> c : list) changes.add(c.getPropertyName()); });

        final SignIn refused = _model.signIn("reader", "wrong");
        awaitIdle();
        // A wrong password leaves an EntitlementException on the returned operation and keeps the
        // model signed out.
        assertTrue(refused.getThrowable() instanceof EntitlementException);
        assertFalse(_model.isSignedIn());

        final Entitlement entitlement = new Entitlement();
        entitlement.productId = "p2";
        entitlement.type = "purchase";
        // Gives the reader a purchase entitlement for product p2, the product of the stored folio
        // f2.
        _graph.get(SignInStandIn.class).addEntitlement("reader", entitlement);
        final SignIn signIn = _model.signIn("reader", "reader-password");
        awaitIdle();
        assertNull(signIn.getThrowable());
        assertTrue(_model.isSignedIn());
        assertTrue(changes.contains("isSignedIn"));
        // The entitlement reaches f2 through its product id and is persisted as well as held in
        // memory.
        assertEquals("purchase", _model.getFolios().get("f2").getEntitlementType());
        assertEquals("purchase", Folio.getDao().queryForId("f2").getEntitlementType());
    }

    @Test
    public void theSignInOutlivesARestartAndSignOutClearsEntitlementsTheServerNoLongerGives() throws Exception {
        // f2 starts with a purchase entitlement that the server does not give the reader in this
        // test.
        stored("f2", "p2", true, false, "purchase");
        _model.signIn("reader", "reader-password");
        awaitIdle();
        // The signed-in state survives a rebuilt graph, and from here on _model refers to the new
        // model.
        assertTrue(restart().isSignedIn());
        final SignOut signOut = _model.signOut();
        awaitIdle();
        assertNull(signOut.getThrowable());
        assertFalse(_model.isSignedIn());
        // Sign-out sets the entitlement the server no longer gives to an empty string, not null,
        // both in memory and in the table.
        assertEquals("", _model.getFolios().get("f2").getEntitlementType());
        assertEquals("", Folio.getDao().queryForId("f2").getEntitlementType());
        assertFalse(restart().isSignedIn());
    }

    /** Android restarts the app's process: a new graph over the same preferences and database. */
    private LibraryModel restart() {
        // Only _model is reassigned; _graph keeps the graph from setUp, so later _graph lookups
        // reach the objects built before the restart.
        MainApplication.getApplication().onCreate();
        return _model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
    }

    @Test
    public void contentViewerSignOutRemovesFoliosNotInstalled() throws Exception {
        // With the content-viewer setting on, signing out also drops stored folios that are not
        // installed, even though no one signed in first.
        _graph.get(SettingsService.class).set("AdobeContentViewer", "true");
        stored("notInstalled", "p1", true, false, null);
        stored("installed", "p2", true, true, null);
        _model.signOut();
        awaitIdle();
        assertEquals(Arrays.asList("installed"), sortedIds(_model.getFolios().values()));
        assertEquals(Arrays.asList("installed"), sortedIds(Folio.getDao().queryForAll()));
    }

    @Test
    public void subscribeRecordsOnlyAPurchasePaidForItsProduct() throws Exception {
        final PurchasingService purchasing = _graph.get(PurchasingService.class);
        // BillingStandIn never marks this purchase paid, so subscribing with it must fail and
        // store nothing.
        final PurchasingService.PurchaseResponse unpaid = purchasing.purchase("sub");
        final Subscribe refused = _model.subscribe("sub", unpaid);
        awaitIdle();
        assertNotNull(refused.getThrowable());
        assertFalse(_model.isCurrentlySubscribed());
        assertEquals(0, Subscription.getDao().countOf());

        final PurchasingService.PurchaseResponse paid = purchasing.purchase("sub");
        // Once this order is marked paid, the response is accepted only for product sub:
        // subscribing it as sub-yearly still fails and stores no Subscription.
        _graph.get(BillingStandIn.class).setPaid(paid.orderId);
        final Subscribe otherProduct = _model.subscribe("sub-yearly", paid);
        awaitIdle();
        assertNotNull(otherProduct.getThrowable());
        assertEquals(0, Subscription.getDao().countOf());
        _model.subscribe("sub", paid);
        awaitIdle();
        assertTrue(_model.isCurrentlySubscribed());
        assertEquals(1, Subscription.getDao().countOf());
    }

    @Test
    public void oneStateChangingOperationAtATimeAndItsKeyExpiresWithIt() throws Exception {
        // Built with true and registered by hand, this operation keeps the model busy while doing
        // no work, since nothing starts it.
        final Operation<Void> running = new Operation<Void>(true) {
            @Override
            protected void doWork() { }
        };
        _model.registerOperation(running);
        // While it is registered, update, signIn and subscribe each return null, subscribe even
        // when given a null purchase response.
        assertNull(_model.update());
        assertNull(_model.signIn("reader", "reader-password"));
        assertNull(_model.subscribe("sub", null));
        try {
            // A second state-changing registration is rejected outright with
            // IllegalArgumentException.
            _model.registerOperation(new Operation<Void>(true) {
                @Override
                protected void doWork() { }
            });
            fail("a second state-changing operation was registered");
        } catch (IllegalArgumentException expected) {
        }

        final Folio folio = stored("f1", "p1", true, false, null);
        // Reads the running operation's key through reflection; folio changes made with it succeed
        // only while the operation is registered.
        final ModificationKey libraryKey = keyOf(running);
        folio.setTitle(libraryKey, "given the library's key");
        _model.operationComplete(running);
        // Completing the operation expires its key, so later changes with that key or with a fresh
        // key both throw, and the title keeps its first value.
        assertFalse(_model.validateKey(libraryKey));
        try {
            folio.setTitle(libraryKey, "stale key");
            fail("a stale key was accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            folio.setTitle(new ModificationKey(), "foreign key");
            fail("a foreign key was accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("given the library's key", folio.getTitle());
    }

    private static ModificationKey keyOf(Operation<?> operation) throws Exception {
        // Operation holds its key in the private field _key, which setAccessible lets reflection
        // read.
        final java.lang.reflect.Field field = Operation.class.getDeclaredField("_key");
        field.setAccessible(true);
        return (ModificationKey) field.get(operation);
    }

    /**
     * Sorting the ids makes the checks independent of the order of the model's map and of the
     * DAO's query.
     */
    private static List<String> sortedIds(Iterable<Folio> folios) {
        final List<String> ids = new ArrayList<String>();
        for (Folio folio : folios) ids.add(folio.getId());
        java.util.Collections.sort(ids);
        return ids;
    }
}

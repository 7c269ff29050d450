/*
 * Declares the Dagger module that MainApplication builds its object graph from. The injects list
 * names the classes that may inject themselves or be fetched with ObjectGraph.get. The two
 * provider methods bind the application Context and the AuthenticationProvider. library = true
 * lets providers stay in the module even when no listed class uses them. complete = false lets a
 * provider take parameters, such as EntitlementService, that this module does not itself provide.
 * The module is handed the application at construction, so every Context it provides is that one
 * object.
 */
package com.jalrevex.elviajero2016android;

import android.content.Context;

import com.jalrevex.elviajero2016android.auth.AuthenticationProvider;
import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.library.operation.OperationFactory;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.purchasing.PurchasingService;
import com.jalrevex.elviajero2016android.stubs.AnalyticsStandIn;
import com.jalrevex.elviajero2016android.stubs.BillingStandIn;
import com.jalrevex.elviajero2016android.stubs.SignInStandIn;
import com.jalrevex.elviajero2016android.analytics.overlays.OverlayTracker;
import com.jalrevex.elviajero2016android.content.overlays.AudioOverlayView;
import com.jalrevex.elviajero2016android.content.overlays.ButtonOverlayView;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayActionTasks;
import com.jalrevex.elviajero2016android.entitlement.EntitlementService;
import com.jalrevex.elviajero2016android.folioview.FolioActivity;
import com.jalrevex.elviajero2016android.jsapi.JsApiMediator;
import com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator;
import com.jalrevex.elviajero2016android.jsapi.ReadingApiMediator;
import com.jalrevex.elviajero2016android.library.CoverGridView;
import com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2016android.library.settings.SettingsActivity;
import com.jalrevex.elviajero2016android.model.FolioFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.web.WebViewUtils;
import com.jalrevex.elviajero2016android.webview.DpsWebViewClient;
import com.jalrevex.elviajero2016android.webview.DpsWebViewGestureListener;
import com.jalrevex.elviajero2016android.webview.DpsWebViewJavascriptInterface;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The application's one Dagger module: every class that injects itself, or that MainApplication gets
 * from the graph, is listed here; all other classes are bound through their {@code @Inject} constructors.
 */
@Module(
        injects = {
                FolioActivity.class,
                CoverGridView.class,
                JsApiMediator.class,
                LibraryApiMediator.class,
                ReadingApiMediator.class,
                OverlayActionTasks.ParallelActionTask.class,
                OverlayActionTasks.OpenLinkActionTask.class,
                DpsWebViewClient.class,
                DpsWebViewGestureListener.class,
                DpsWebViewJavascriptInterface.class,
                LibraryActivity.class,
                SettingsActivity.class,
                WebViewUtils.class,
                ActivityLifecycleService.class,
                OverlayTracker.class,
                ButtonOverlayView.class,
                AudioOverlayView.class,
                // got from the graph by the library data (static model lookups) and by tests and runs
                LibraryModel.class,
                PersistenceManager.class,
                FolioXmlReader.class,
                OperationFactory.class,
                SettingsService.class,
                TrackerService.class,
                PurchasingService.class,
                SignInStandIn.class,
                BillingStandIn.class,
                AnalyticsStandIn.class,
                // got from the graph by the library screen's tests
                FolioFactory.class,
                FolioPreviewProvider.class,
        },
        library = true,
        complete = false)
public class ApplicationModule {

    // The application handed in at construction; it serves as the graph's Context for each
    // injected class that asks for one.
    private final MainApplication           _application;

    // MainApplication.onCreate calls this once, before it creates the graph.
    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    // Unscoped, but it returns the same application object on every call, so each Context
    // injection sees one shared instance.
    @Provides
    Context provideContext() {
        return _application;
    }

    // Binds the interface to the EntitlementService taken from the graph. @Singleton caches the
    // first result, so later lookups reuse that object instead of calling this method again.
    @Provides
    @Singleton
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}

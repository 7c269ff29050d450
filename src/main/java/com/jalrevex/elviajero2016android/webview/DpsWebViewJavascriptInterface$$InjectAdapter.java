/*
 * Injects the three dependencies of DpsWebViewJavascriptInterface. attach resolves bindings for
 * NavigationController, ExternalIntentHandler and ThreadUtils. getDependencies lists them as
 * member-injection needs. injectMembers copies an instance from each binding into the interface's
 * package-private fields. There is no Provider, because the interface is built by its own
 * constructor with a handler and an overlay id. attach must run before injectMembers, or the
 * binding fields are still null.
 */
package com.jalrevex.elviajero2016android.webview;

import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;
import com.jalrevex.elviajero2016android.utils.ExternalIntentHandler;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
    private Binding<NavigationController> _navigationController;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<ThreadUtils> _threadUtils;

    public DpsWebViewJavascriptInterface$$InjectAdapter() {
        // With a null provide key the graph cannot construct this type, only inject into an
        // existing one; the false flag leaves it unscoped.
        super(null, "members/com.jalrevex.elviajero2016android.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _navigationController = (Binding<NavigationController>) linker.requestBinding("com.jalrevex.elviajero2016android.folioview.controller.NavigationController", DpsWebViewJavascriptInterface.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Reported as member-injection dependencies because they are assigned to fields.
        injectMembersBindings.add(_navigationController);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(DpsWebViewJavascriptInterface object) {
        // Each value comes from the dependency's own binding, so whether an instance is shared is
        // decided there.
        object._navigationController = _navigationController.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._threadUtils = _threadUtils.get();
    }

}
